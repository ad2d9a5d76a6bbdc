// Stellvertreter (Stub) für den externen Stammdatendienst, für lokale Läufe und Tests.
// Liefert für eine Messstelle einen einseitigen Platzhalter-Steckbrief als PDF, erzeugt aus den
// Stammdaten der Pegeldatenbank (v_pegeldaten: messtellen_nr, standort, gewaesser).
// Start (Klassenpfad: mvn -q dependency:build-classpath -Dmdep.outputFile=/tmp/cp.txt):
//   java -cp "$(cat /tmp/cp.txt)" stubs/Stammdatendienst.java [port]   (Standard-Port 6199)
// Der Dienst erreicht den Stub als HTTP-Proxy (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>,
// MARLIN_STAMMDATEN_PORT=80); Anfragen in Proxy-Form (absolute URI) werden nach dem Pfad beantwortet.
// Wie der Stammdatendienst beantwortet der Stub nur Anfragen mit einem Token (Query-Parameter auth_token).
// Datenbank: MARLIN_PEGELDATEN_DB_URL / _USER / _PASSWORD (Standard: lokale Datenbank pegeldaten).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.encoding.GlyphList;
import org.apache.pdfbox.pdmodel.font.encoding.WinAnsiEncoding;

public class Stammdatendienst {

    // Pfade wie in SteckbriefTyp.urlPath: core/gauging_station/{nr}.pdf und core/measurement/{nr}.pdf
    private static final Pattern PFAD =
            Pattern.compile("/pegelstammdaten/core/(gauging_station|measurement)/(\\d{1,18})\\.pdf");
    private static final Pattern TOKEN = Pattern.compile("(^|&)auth_token=[^&]");
    // PDFBox meldet beim ersten PDF Warnungen zum System-Schriftcache; die sind hier belanglos.
    private static final Logger PDFBOX_LOG = Logger.getLogger("org.apache.pdfbox");

    public static void main(String[] args) throws IOException {
        PDFBOX_LOG.setLevel(Level.SEVERE);
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 6199;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", Stammdatendienst::beantworte);
        server.start();
        System.out.println("Stammdatendienst-Stub lauscht auf http://localhost:" + port + "/pegelstammdaten/");
    }

    private static void beantworte(HttpExchange ex) throws IOException {
        // Bei Proxy-Form ist die URI absolut; getPath() liefert in beiden Fällen nur den Pfad.
        Matcher m = PFAD.matcher(ex.getRequestURI().getPath());
        try {
            if (!"GET".equals(ex.getRequestMethod())) {
                sende(ex, 405, "Nur GET wird unterstützt");
            } else if (!TOKEN.matcher(Objects.toString(ex.getRequestURI().getRawQuery(), "")).find()) {
                sende(ex, 401, "Token (auth_token) fehlt");
            } else if (!m.matches()) {
                sende(ex, 404, "Unbekannter Pfad");
            } else {
                long nr = Long.parseLong(m.group(2));
                String titel = m.group(1).equals("measurement") ? "Vermessungssteckbrief" : "Pegelsteckbrief";
                String[] station = station(nr);
                if (station == null) {
                    sende(ex, 404, "Unbekannte Messstelle " + nr);
                } else {
                    sende(ex, 200, "application/pdf", pdf(titel, nr, station[0], station[1]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            sende(ex, 500, "Fehler: " + e);
        }
    }

    private static void sende(HttpExchange ex, int status, String meldung) throws IOException {
        sende(ex, status, "text/plain; charset=UTF-8", (meldung + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void sende(HttpExchange ex, int status, String typ, byte[] inhalt) throws IOException {
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", typ);
        ex.sendResponseHeaders(status, inhalt.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(inhalt);
        }
    }

    // Liefert {standort, gewaesser} der Messstelle oder null, wenn sie unbekannt ist.
    private static String[] station(long nr) throws Exception {
        String url = env("MARLIN_PEGELDATEN_DB_URL", "jdbc:postgresql://localhost:5432/pegeldaten");
        String sql = "SELECT standort, gewaesser FROM v_pegeldaten WHERE messtellen_nr = ?";
        try (Connection c = DriverManager.getConnection(url, env("MARLIN_PEGELDATEN_DB_USER", "marlin"),
                    env("MARLIN_PEGELDATEN_DB_PASSWORD", "marlin"));
                PreparedStatement st = c.prepareStatement(sql)) {
            st.setLong(1, nr);
            try (ResultSet rs = st.executeQuery()) {
                return rs.next() ? new String[] {rs.getString(1), rs.getString(2)} : null;
            }
        }
    }

    private static byte[] pdf(String titel, long nr, String standort, String gewaesser) throws IOException {
        String[] zeilen = {titel, "", "Pegel " + standort + " (" + nr + ")",
            "Gewässer: " + (gewaesser == null ? "-" : gewaesser), "",
            "Platzhalter des lokalen Stammdatendienst-Stubs, kein echter Steckbrief."};
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage seite = new PDPage(PDRectangle.A4);
            doc.addPage(seite);
            doc.getDocumentInformation().setTitle(titel + " " + nr);
            try (PDPageContentStream cs = new PDPageContentStream(doc, seite)) {
                cs.beginText();
                cs.newLineAtOffset(60, 760);
                cs.setLeading(22);
                for (int i = 0; i < zeilen.length; i++) {
                    cs.setFont(PDType1Font.HELVETICA, i == 0 ? 22 : i < 4 ? 14 : 10);
                    cs.showText(latin1(zeilen[i]));
                    cs.newLine();
                }
                cs.endText();
            }
            doc.save(out);
            return out.toByteArray();
        }
    }

    // Ersetzt Zeichen, die Helvetica (WinAnsi) nicht darstellen kann, durch '?'.
    private static String latin1(String s) {
        GlyphList glyphen = GlyphList.getAdobeGlyphList();
        return s.codePoints().map(c -> WinAnsiEncoding.INSTANCE.contains(glyphen.codePointToName(c)) ? c : '?')
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
    }

    private static String env(String name, String standard) {
        String wert = System.getenv(name);
        return wert == null || wert.isBlank() ? standard : wert;
    }
}
