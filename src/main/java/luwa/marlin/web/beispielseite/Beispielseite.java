package luwa.marlin.web.beispielseite;

import java.util.List;

/**
 * Inhalt einer Einstiegsseite: Titel und Beispielanfragen eines Dienstes.
 */
public record Beispielseite(String titel, List<Beispiel> beispiele) {

    /** Eine Beispielanfrage: kurze Beschreibung und Link (Pfad mit Query). */
    public record Beispiel(String beschreibung, String link) {
    }
}
