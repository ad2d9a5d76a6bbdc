/*
 * Supplies shared pieces for the HTML overview pages: writeStylesheet prints a fixed set of CSS
 * rules for page text, links, tables, coloured alert boxes and buttons to a PrintStream, and
 * messstellenStammdatenURL builds the server-relative path to a measuring station's master-data
 * overview from its number. Both methods are static and keep no state, so they can be called in
 * any order.
 */
package luwa.marlin.ship_library.view.html.uebersicht;

import java.io.PrintStream;

public final class udcbersichtHTML {
    /**
     * The private constructor keeps this holder of static helpers from being instantiated.
     */
    private udcbersichtHTML() { }

    /**
     * Prints one CSS rule per line and no surrounding style element, so the caller must put the
     * output where a stylesheet is expected.
     */
    public static void writeStylesheet(PrintStream out) {
        out.println("body { font-family: 'Helvetica Neue', Helvetica, Arial, sans-serif; font-size: 14px; color: #333; }");
        out.println("h3 { font-size: 24px; }");
        out.println("a { color: #417c5d; text-decoration: none; }");
        out.println("a:hover { text-decoration: underline; }");
        out.println("table { border-spacing: 0; border-collapse: collapse; }");
        out.println("td { padding: 8px; line-height: 1.43; vertical-align: top; border-top: 1px solid #ddd; }");
        out.println("th { text-align: left; vertical-align: bottom; border-bottom: 2px solid #ddd; padding: 8px; line-height: 1.43; }");
        out.println(".table { width: 100%; margin-bottom: 20px; }");
        out.println(".success { background-color: #dff0d8; }");
        out.println(".alert { padding: 15px; margin-bottom: 20px; border: 1px solid transparent; border-radius: 4px; }");
        out.println(".alert-danger { color: #a94442; background-color: #f2dede; border-color: #ebccd1; }");
        out.println(".alert-warning { color: #8a6d3b; background-color: #fcf8e3; border-color: #faebcc; }");
        out.println(".alert-success { color: #3c763d; background-color: #dff0d8; border-color: #d6e9c6; }");
        out.println(".alert-none { background-color: #ededed; border-color: #aaaaaa; }");
        out.println(".btn-default:hover { color: #333; background-color: #ebebeb; border-color: #adadad; }");
        out.println(".btn { color: #333; width: 72; height: 20; background-color: white; border: 1px solid #adadad; padding: 6px 12px; font-size: 14px; text-align: center; vertical-align: middle; cursor: pointer; border-radius: 4px; }");
    }

    /**
     * Bildet Messstelle auf Server-Seite ab.
     */
    public static String messstellenStammdatenURL(long messstellenNummer) {
        // For station number 4711 this gives /marlin/stammdaten/ueberblick/messstelle/4711.
        return "/marlin/stammdaten/ueberblick/messstelle/" + messstellenNummer;
    }
}
