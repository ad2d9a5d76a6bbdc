/*
 * Writes the shared start of the HTML lists. writeHead emits the document up to the closing head
 * tag, using a base stylesheet plus any caller lines. writeHeader then emits the heading and a
 * header table whose cells come from TabellenHeaderRenderModel. Neither method writes the body tag
 * or the closing html tag, so the caller has to call writeHead first and write the body element
 * around writeHeader and its own content.
 */
package luwa.marlin.ship_library.view.html;

import static luwa.marlin.ship_library.view.TabellenHeaderRenderModel.felder.*;

import java.io.PrintStream;

import luwa.marlin.ship_library.view.TabellenHeaderRenderModel;

/**
 * Gemeinsamer Kopf der HTML-Listen (Monats- und Jahrestabelle): HTML-Kopf mit Stylesheet und Tabellenkopf mit den
 * Angaben zur Messstelle.
 */
final class ListPageHelpers {
    private ListPageHelpers() {
        // nur statische Methoden
    }

    /**
     * Schreibt alles von der Dokumenttyp-Angabe bis {@code </head>}; die Zeilen in {@code cssLines} ergänzen das
     * Grund-Stylesheet.
     */
    static void writeHead(PrintStream out, String title, String... cssLines) {
        out.println("<!DOCTYPE html>");
        out.println("<html lang=\"de\">");
        out.println("<head>");
        out.println("<meta charset=\"utf-8\">");
        // The title is escaped, so characters such as & or < in a station name cannot break the
        // title element.
        out.println("<title>" + HTMLHelper.html(title) + "</title>");
        out.println("<style>");
        out.println("body { font-family: Arial, Helvetica, sans-serif; font-size: 12px; }");
        out.println("table { width: 100%; border-collapse: collapse; }");
        out.println("th, td { border: 1px solid #999; padding: 2px 4px; text-align: right; }");
        out.println("th { background-color: #eee; }");
        out.println(".centered { text-align: center; }");
        out.println(".left { text-align: left; }");
        // The kopf rules undo the full-width, bordered, right-aligned table rules above for the
        // header table, so its label and value cells sit left-aligned without borders.
        out.println("table.kopf { width: auto; margin-bottom: 1em; }");
        out.println("table.kopf td { border: none; text-align: left; padding-right: 1em; }");
        out.println("table.kopf .symbol { font-size: 24px; font-weight: bold; }");
        // Extra lines come after the base rules, so a caller rule with the same selector and
        // specificity overrides the base rule.
        for (String cssLine : cssLines) {
            out.println(cssLine);
        }
        out.println("</style>");
        out.println("</head>");
    }

    /**
     * Schreibt Überschrift, Größe und Einheit sowie die Angaben zur Messstelle. {@code einheitHtml} darf Auszeichnungen
     * enthalten und wird nicht maskiert.
     */
    static void writeHeader(PrintStream out, String title, String symbol, String einheitHtml, TabellenHeaderRenderModel header) {
        out.println("<h2>" + HTMLHelper.html(title) + "</h2>");
        out.println("<table class='kopf'>");
        out.println("<tr>");
        // Every model value passes through HTMLHelper.html; only einheitHtml is written as is,
        // which is why it may carry markup such as sub or sup tags.
        out.println("<td>A<sub>Eo</sub>:</td><td>" + HTMLHelper.html(header.einzugsgebietFürAusgabe()) + "</td>");
        // This cell spans three rows and shows the quantity symbol above its unit, between the
        // area pair and the location pairs.
        out.println("<td rowspan='3' class='centered'><span class='symbol'>" + HTMLHelper.html(symbol) + "</span><br>" + einheitHtml + "</td>");
        out.println("<td>Standort:</td><td>" + HTMLHelper.html(header.wertFür(pegel)) + "</td>");
        out.println("<td>Nr.:</td><td>" + HTMLHelper.html(header.wertFür(nr)) + "</td>");
        out.println("</tr>");
        out.println("<tr>");
        out.println("<td>PNP:</td><td>" + HTMLHelper.html(header.nullpunktFürAusgabe()) + "</td>");
        // colspan 3 lets the water body name cover the columns that the Nr. label and value use in
        // the first row.
        out.println("<td>Gewässer:</td><td colspan='3'>" + HTMLHelper.html(header.wertFür(gewässer)) + "</td>");
        out.println("</tr>");
        out.println("<tr>");
        out.println("<td>Lage:</td><td>" + HTMLHelper.html(header.lageFürAusgabe()) + "</td>");
        out.println("<td>Teilgebiet:</td><td>" + HTMLHelper.html(header.wertFür(teilgebiet)) + "</td>");
        out.println("<td>Datenstand:</td><td>" + HTMLHelper.html(header.wertFür(datenstand)) + "</td>");
        out.println("</tr>");
        out.println("<tr>");
        out.println("<td>Pegelbetreiber:</td><td>" + HTMLHelper.html(header.wertFür(pegelbetreiber)) + "</td>");
        // The symbol cell spans only the first three rows, so this empty cell takes its column in
        // the fourth row and keeps the following labels aligned with the rows above.
        out.println("<td></td>");
        out.println("<td>Herausgeber:</td><td>" + HTMLHelper.html(header.wertFür(herausgeber)) + "</td>");
        out.println("<td>Quelle:</td><td>" + HTMLHelper.html(header.wertFür(quelle)) + "</td>");
        out.println("</tr>");
        out.println("</table>");
    }
}
