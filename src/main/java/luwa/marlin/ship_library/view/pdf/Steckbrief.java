/*
 * Serves a station profile PDF without building it locally. writeTo asks the configured master
 * data service for the profile of the given type and station and copies the response bytes
 * unchanged to the output stream. name() takes the download name from the profile type.
 */
package luwa.marlin.ship_library.view.pdf;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import luwa.marlin.component.Component;
import luwa.marlin.configuration.ConfiguredNetwork;
import luwa.marlin.ship_library.model.SteckbriefTyp;
import luwa.marlin.ship_library.util.HTTPRequest;
import luwa.marlin.web.OutputView;

public class Steckbrief implements OutputView {

    private final long messstellenNummer;
    private final SteckbriefTyp typ;
    private final String authToken;

    public Steckbrief(long messstellenNummer, SteckbriefTyp typ, String authToken) {
        this.messstellenNummer = messstellenNummer;
        this.typ = typ;
        this.authToken = authToken;
    }

    @Override
    public String name() {
        return typ.bezeichnung();
    }

    @Override
    public String contentType() {
        return "application/pdf";
    }

    @Override
    public String charset() {
        return "UTF-8";
    }

    @Override
    public void writeTo(OutputStream out) throws Exception {
        // Steckbrief vom Stammdatendienst holen und unverändert weiterreichen
        ConfiguredNetwork stammdatenDienst = ConfiguredNetwork.forService(Component.stammdaten);
        // Protocol and port come from the network configuration for Component.stammdaten, while
        // host and base path are fixed in the string.
        String stammdatenBaseURL = stammdatenDienst.protocol() + "://stammdaten.example:" + stammdatenDienst.port() + "/pegelstammdaten";
        // The token is URL-encoded as UTF-8 so that characters such as & or + cannot split or
        // change the query string.
        String requestPath = stammdatenBaseURL + "/" + typ.urlPath(messstellenNummer) + "?auth_token=" + URLEncoder.encode(authToken, StandardCharsets.UTF_8);
        // Failures of both the request and the write to out are wrapped in one RuntimeException,
        // but errors from the configuration lookup above happen outside the try.
        try {
            out.write(HTTPRequest.getWithDefaultProxy(requestPath));
        } catch (Exception e) {
            throw new RuntimeException("Konnte Steckbrief-Anfrage nicht beantworten", e);
        }
    }
}
