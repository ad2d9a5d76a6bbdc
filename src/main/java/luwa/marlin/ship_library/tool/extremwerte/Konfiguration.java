/*
 * Holds the reference period and output directory for the HVZ export. The years are stored as
 * given, with no check of their order, and the directory is kept as text.
 */
package luwa.marlin.ship_library.tool.extremwerte;

import java.nio.file.Path;

public class Konfiguration {

    private final int referenzZeitraumJahrVon;

    private final int referenzZeitraumJahrBis;

    private final String ausgabeverzeichnis;


    public Konfiguration(int referenzZeitraumJahrVon, int referenzZeitraumJahrBis, String ausgabeverzeichnis) {
        this.referenzZeitraumJahrVon = referenzZeitraumJahrVon;
        this.referenzZeitraumJahrBis = referenzZeitraumJahrBis;
        this.ausgabeverzeichnis = ausgabeverzeichnis;
    }


    public int referenzZeitraumJahrVon() {
        return referenzZeitraumJahrVon;
    }


    public int referenzZeitraumJahrBis() {
        return referenzZeitraumJahrBis;
    }


    /**
     * Converts the stored text on every call; Path.of throws InvalidPathException for a string
     * that is not a valid path.
     */
    public Path ausgabeverzeichnis() {
        return Path.of(ausgabeverzeichnis);
    }
}
