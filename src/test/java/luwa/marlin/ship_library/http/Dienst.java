/*
 * Runs one web server per test JVM and lets tests query it over HTTP. The first get asks port()
 * for a number: it binds a ServerSocket to port 0 to learn a free port, closes it and starts a
 * WebServer for localhost on that port. Later calls reuse the stored port. get sends a plain GET
 * and wraps status, Content-Type and raw body in an Antwort, which reads the body as UTF-8 text or
 * loads it with PDFBox for its text or page count. stammdatendienst starts the class
 * Stammdatendienst by reflection, at most once.
 */
package luwa.marlin.ship_library.http;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import luwa.marlin.configuration.ConfiguredNetwork;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Startet den Dienst einmal je Testlauf auf der Beispieldatenbank und fragt ihn über HTTP ab.
 */
public final class Dienst {
    private static int port;
    private static boolean stammdatendienstLäuft;

    private Dienst() {}

    public record Antwort(int status, String contentType, byte[] body) {
        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String pdfText() throws IOException {
            try (PDDocument dokument = PDDocument.load(body)) {
                return new PDFTextStripper().getText(dokument);
            }
        }

        public int seiten() throws IOException {
            try (PDDocument dokument = PDDocument.load(body)) {
                return dokument.getNumberOfPages();
            }
        }
    }

    public static Antwort get(String pfadMitAnfrage) throws Exception {
        HttpResponse<byte[]> antwort = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create("http://localhost:" + port() + pfadMitAnfrage)).build(),
                HttpResponse.BodyHandlers.ofByteArray());
        // A missing Content-Type header becomes an empty string, so callers can call startsWith on
        // it without a null check and simply get false.
        return new Antwort(antwort.statusCode(), antwort.headers().firstValue("Content-Type").orElse(""), antwort.body());
    }

    /**
     * Startet den Stand-in des Stammdatendienstes (stubs/Stammdatendienst.java) auf dem Port, den die
     * Proxy-Einstellung des Testlaufs nennt.
     */
    public static synchronized void stammdatendienst() throws Exception {
        if (!stammdatendienstLäuft) {
            Class.forName("Stammdatendienst")
                    .getMethod("main", String[].class)
                    .invoke(null, (Object) new String[] {System.getProperty("http.proxyPort")});
            // The flag is set only after main returns without throwing, so a failed start is tried
            // again on the next call.
            stammdatendienstLäuft = true;
        }
    }

    private static synchronized int port() throws Exception {
        if (port == 0) {
            try (ServerSocket frei = new ServerSocket(0)) {
                port = frei.getLocalPort();
            }
            new WebServer().startFor(new ConfiguredNetwork("localhost", port));
        }
        return port;
    }
}
