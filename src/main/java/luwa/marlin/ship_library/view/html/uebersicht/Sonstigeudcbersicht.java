/*
 * Serves a page whose HTML is fetched from the stammdaten service. writeTo builds the request URL
 * from the configured protocol and port plus the given path, sends a GET through
 * HTTPRequest.getWithDefaultProxy and writes the returned bytes to out unchanged.
 */
package luwa.marlin.ship_library.view.html.uebersicht;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import luwa.marlin.component.Component;
import luwa.marlin.configuration.ConfiguredNetwork;
import luwa.marlin.ship_library.util.HTTPRequest;
import luwa.marlin.web.OutputView;

public class Sonstigeudcbersicht implements OutputView {

    private final String titel;
    private final String path;
    private final String authToken;

    public Sonstigeudcbersicht(String titel, String path, String authToken) {
        this.titel = titel;
        this.path = path;
        this.authToken = authToken;
    }

    @Override
    public String name() {
        return this.titel;
    }

    @Override
    public String contentType() {
        return "text/html";
    }

    @Override
    public String charset() {
        return "UTF-8";
    }

    @Override
    public void writeTo(OutputStream out) throws Exception {
        ConfiguredNetwork stammdatenDienst = ConfiguredNetwork.forService(Component.stammdaten);
        String stammdatenBaseURL = stammdatenDienst.protocol() + "://stammdaten-host.example:" + stammdatenDienst.port() + "/pegelstammdaten";
        String requestPath = stammdatenBaseURL + "/" + this.path + "?auth_token=" + URLEncoder.encode(this.authToken, StandardCharsets.UTF_8);

        try {
            out.write(HTTPRequest.getWithDefaultProxy(requestPath));
        } catch (Exception e) {
            throw new RuntimeException("Konnte Übersicht-Anfrage nicht beantworten", e);
        }
    }

}
