package luwa.marlin.ship_library.view.html;

/**
 * Hilfsfunktionen für die HTML-Ausgabe.
 */
public final class HTMLHelper {
    private HTMLHelper() {
        // nur statische Methoden
    }

    /**
     * Maskiert Text für Elementinhalte und Attributwerte; Zeilenumbrüche werden zu &lt;br&gt;, null wird zum leeren Text.
     */
    public static String html(String text) {
        if (text == null)
            return "";
        StringBuilder ergebnis = new StringBuilder(text.length());
        for (char zeichen : text.toCharArray()) {
            switch (zeichen) {
                case '&' -> ergebnis.append("&amp;");
                case '<' -> ergebnis.append("&lt;");
                case '>' -> ergebnis.append("&gt;");
                case '"' -> ergebnis.append("&quot;");
                case '\'' -> ergebnis.append("&#39;");
                case '\n' -> ergebnis.append("<br>");
                default -> ergebnis.append(zeichen);
            }
        }
        return ergebnis.toString();
    }
}
