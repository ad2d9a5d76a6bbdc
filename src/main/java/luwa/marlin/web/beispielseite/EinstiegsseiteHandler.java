/*
 * Serves a fixed HTML entry page. The constructor renders the page once from the Beispielseite,
 * and handleRequest sends that same string with a UTF-8 HTML content type for every request,
 * whatever its method or path.
 */
package luwa.marlin.web.beispielseite;

import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;

import java.nio.charset.StandardCharsets;

/**
 * Einstiegsseite eines Dienstes: eine einfache HTML-Seite mit je einem Link auf eine Beispielanfrage.
 */
public class EinstiegsseiteHandler implements HttpHandler {
    private final String html;

    public EinstiegsseiteHandler(Beispielseite seite) {
        // The page is built once here, so each request only sends the stored string.
        this.html = html(seite);
    }

    @Override
    public void handleRequest(HttpServerExchange exchange) {
        exchange
                .getResponseHeaders()
                .put(Headers.CONTENT_TYPE, "text/html; charset=UTF-8");
        exchange.getResponseSender().send(html, StandardCharsets.UTF_8);
    }

    private static String html(Beispielseite seite) {
        StringBuilder out = new StringBuilder();
        out.append("<!DOCTYPE html>\n")
                .append("<html lang=\"de\">\n")
                .append("<head>\n")
                .append("<meta charset=\"UTF-8\">\n")
                .append("<title>").append(escape(seite.titel())).append("</title>\n")
                .append("</head>\n")
                .append("<body>\n")
                .append("<h1>").append(escape(seite.titel())).append("</h1>\n")
                .append("<ul>\n");
        for (Beispielseite.Beispiel beispiel : seite.beispiele()) {
            // Each example becomes a list item with its description and a link whose target and
            // visible text are both the escaped link string. An & in a query becomes &amp;, which
            // browsers decode back inside the href.
            out.append("<li>").append(escape(beispiel.beschreibung())).append(": ")
                    .append("<a href=\"").append(escape(beispiel.link())).append("\">")
                    .append(escape(beispiel.link())).append("</a></li>\n");
        }
        out.append("</ul>\n")
                .append("</body>\n")
                .append("</html>\n");
        return out.toString();
    }

    private static String escape(String text) {
        // The ampersand is replaced first; replacing it later would turn the & of entities already
        // produced, such as &lt;, into &amp;lt;.
        return text
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
