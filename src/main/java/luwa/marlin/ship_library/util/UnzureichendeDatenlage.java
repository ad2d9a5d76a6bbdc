package luwa.marlin.ship_library.util;

/**
 * Die Datenlage reicht für die angeforderte Ausgabe nicht aus; die Meldung wird dem Benutzer angezeigt.
 */
public class UnzureichendeDatenlage extends RuntimeException {

    public UnzureichendeDatenlage(String message) {
        super(message);
    }
}
