/*
 * Renders the overview of stations and their next due gauge inspection as one HTML page. writeTo
 * wraps the stream in a UTF-8 PrintStream, and writeHTML writes the head with title, optional CSRF
 * tags and the stylesheet from udcbersichtHTML. writeBody then walks the model's owner sections
 * and their operator sections, giving each operator one table in which each row links a station to
 * its master data page. The page title, the heading and name() all come from model.überschrift().
 */
package luwa.marlin.ship_library.view.html.uebersicht;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import luwa.marlin.ship_library.model.uebersicht.PegelMitNue4chsterPegelschauModel;
import luwa.marlin.ship_library.view.html.HTMLHelper;
import luwa.marlin.web.OutputView;

/**
 * Übersicht aller Pegel mit dem Monat der nächsten fälligen Pegelschau als HTML-Tabellen je Eigentümer und Betreiber.
 * Das Authenticity-Token der Stammdatenanwendung wird als CSRF-Angabe in den Kopf geschrieben.
 */
public class PegelMitNue4chsterPegelschau implements OutputView {

    private final PegelMitNue4chsterPegelschauModel model;
    private final String authenticityToken;

    public PegelMitNue4chsterPegelschau(PegelMitNue4chsterPegelschauModel model, String authenticityToken) {
        this.model = model;
        this.authenticityToken = authenticityToken;
    }

    @Override
    public String name() {
        return this.model.überschrift();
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
    public void writeTo(OutputStream stream) throws Exception {
        // Autoflush is off and output is buffered, so nothing reaches the stream until the flush
        // below; the PrintStream is not closed here, so the caller's stream stays open.
        PrintStream printStream = new PrintStream(new BufferedOutputStream(stream), false, StandardCharsets.UTF_8);
        writeHTML(printStream);
        // Without this flush the buffered tail of the page would never reach the caller's stream,
        // because nothing here closes the PrintStream.
        printStream.flush();
    }

    private void writeHTML(PrintStream out) {
        out.println("<!DOCTYPE html>");
        out.println("<html lang=\"de\">");
        {
            out.println("<head>");
            {
                // The charset comes from charset() and is lowercased to utf-8, so the meta tag
                // matches what the view declares.
                out.println("<meta charset=\"" + charset().toLowerCase() + "\">");
                out.println("<title>" + HTMLHelper.html(this.model.überschrift()) + "</title>");
                // The CSRF meta tags are only written for a non-empty token; null or empty leaves
                // them out. The token is escaped because it goes into an attribute value.
                if (authenticityToken != null && !authenticityToken.isEmpty()) {
                    out.println("<meta name=\"csrf-param\" content=\"authenticity_token\">");
                    out.println("<meta name=\"csrf-token\" content=\"" + HTMLHelper.html(authenticityToken) + "\">");
                }
                out.println("<style>");
                {
                    udcbersichtHTML.writeStylesheet(out);
                }
                out.println("</style>");
            }
            out.println("</head>");
            out.println("<body>");
            {
                writeBody(out);
            }
            out.println("</body>");
        }
        out.println("</html>");
    }

    private void writeBody(PrintStream out) {
        out.println("<div class=\"container main-no-station\">");
        {
            out.println("<h2><span>" + HTMLHelper.html(this.model.überschrift()) + "</span></h2>");

            out.println("<div class=\"row\">");
            {
                // Each owner gets an h3 heading followed by one table per operator. An owner
                // without operator sections produces only its heading, and a model without owners
                // yields just the page heading and an empty row div.
                for (PegelMitNue4chsterPegelschauModel.EigentufcmerAbschnitt eigentümerAbschnitt : this.model.eigentümerAbschnitte()) {
                    out.println("<h3>" + HTMLHelper.html(eigentümerAbschnitt.eigentümer()) + "</h3>");

                    for (PegelMitNue4chsterPegelschauModel.BetreiberAbschnitt betreiberAbschnitt : eigentümerAbschnitt.betreiberAbschnitte()) {
                        writeBetreiberAbschnitt(out, betreiberAbschnitt);
                    }
                }
            }
            out.println("</div>");
        }
        out.println("</div>");
    }

    private void writeBetreiberAbschnitt(PrintStream out, PegelMitNue4chsterPegelschauModel.BetreiberAbschnitt betreiberAbschnitt) {
        out.println("<table class=\"table\">");
        {
            out.println("<thead>");
            {
                out.println("<tr>");
                {
                    // The operator name heads the left column; 60 and 40 percent split the table
                    // between the station link and the due text.
                    out.println("<th class=\"success\" style=\"width: 60%\">" + HTMLHelper.html(betreiberAbschnitt.betreiber()) + "</th>");
                    out.println("<th class=\"success\" style=\"width: 40%\">Pegelschau fällig</th>");
                }
                out.println("</tr>");
            }
            out.println("</thead>");

            out.println("<tbody>");
            {
                for (PegelMitNue4chsterPegelschauModel.Zeile zeile : betreiberAbschnitt.zeilen()) {
                    writeZeile(out, zeile);
                }
            }
            out.println("</tbody>");
        }
        out.println("</table>");
    }

    private void writeZeile(PrintStream out, PegelMitNue4chsterPegelschauModel.Zeile zeile) {
        out.println("<tr>");
        {
            out.println("<td>");
            {
                // The link target is built from the station number, while the visible text is the
                // model's display form, escaped.
                out.println("<a href=\"" + udcbersichtHTML.messstellenStammdatenURL(zeile.messstelle().nummer()) + "\">" + HTMLHelper.html(zeile.messstelle().darstellung()) + "</a>");
            }
            out.println("</td>");

            // The due text is taken ready-made from the row and only escaped here.
            out.println("<td>" + HTMLHelper.html(zeile.darstellungPegelschauFällig()) + "</td>");
        }
        out.println("</tr>");
    }

}
