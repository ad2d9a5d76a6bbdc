/*
 * Lists the measurement methods and maps each one between a string key, a database id, an
 * import-database id and an import name, together with a German description. The static lookups
 * scan values() in declaration order and return the first match. Three of them throw
 * NoSuchElementException when nothing matches, while fromKey returns an empty Optional instead.
 */
package luwa.marlin.ship_library.model;

import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.Optional;

public enum Messart {
    /**
     * Arguments are key, databaseId, importDatabaseId, description and importName. The two ids
     * differ for several constants: zweipunktmessungKrepsMessmethode has databaseId 3 but import
     * id 5, so fromImportDb(5) returns it while fromDb(5) returns vielpunktmessungMitKrepspunkt.
     */
    undefiniert("undefined", 0, 0, "Unbekannt", ""),
    vielpunktmessung("multiPoint", 1, 1, "Vielpunktmessung Flügel/Impulsmessung", "free-point measurement"),
    // flüa_import_messart [2]
    zweipunktmessungAmerikanischeMethode("twoPointAmerican", 2, 2,"Zweipunktmessung (amerikanische Methode)", ""),
    zweipunktmessungKrepsMessmethode("twoPointKreps", 3, 5,"Zweipunktmessung (Kreps-Messmethode)", "2-point measurement"),
    einpunktmessung("one_point", 4, 3, "Einpunktmessung", ""),
    vielpunktmessungMitKrepspunkt("multiPointKreps", 5, 4, "Vielpunktmessung mit Krepspunkt", ""),
    oberflächenmessung("surface", 6, 6, "Oberflächenmessung", ""),
    ablaufmessung("tracer", 7, 7, "Ablaufmessung", ""),
    dreipunktmessung("threePoint", 8, 8, "3-Punktmessung", ""),
    fünfpunktmessung("fivePoint", 9, 9, "5-Punktmessung", ""),
    sechspunktmessung("sixPoint", 10, 10, "6-Punktmessung", ""),
    tracerIntegration("tracerIntegration", 11, 11, "Tracer Integration", ""),
    tracerKontinuierlich("tracerContinuous", 12, 12, "Tracer Kontinuierlich", ""),
    ADCP("adcp", 13, 999,"ADCP", ""),
    gemischt("mixed", 14, 99,"gemischt", ""),
    vielpunktmessungADCP_Ultraschall("multiPointADCP", 15, 2222,"Vielpunktmessung ADCP/Ultraschall", ""),
    vielpunktmessungADCP_UltraschallSchleifenfahrt("multiPointADCPLoop", 16, 3333,"Vielpunktmessung ADCP/Ultraschall Schleifenfahrt", ""),
    sectionBySectionADCP_ADC("sectionBySection", 17, 4444,"Section by section ADCP/ADC", ""),
    magnetischInduktiv("magnetic", 18, 7777, "Magnetisch induktiv", ""),
    voMitRadar("voRadar", 19, 8888,"Oberflächengeschwindigkeit vo mit Radar", ""),
    voOptisch("voOptical", 20, 9999,"Oberflächengeschwindigkeit vo optisch", "");

    private final String key;
    private final int databaseId;
    private final int importDatabaseId;
    private final String description;
    private final String importName;

    Messart(String key, int databaseId, int importDatabaseId, String description, String importName) {
        this.key = key;
        this.databaseId = databaseId;
        this.importDatabaseId = importDatabaseId;
        this.description = description;
        this.importName = importName;
    }

    public String key() {
        return key;
    }

    public int databaseId() {
        return databaseId;
    }

    public int importDatabaseId() {
        return importDatabaseId;
    }

    public String beschreibung() {
        return description;
    }

    public static Messart fromDb(int databaseId) {
        for (Messart v:values()) {
            if (v.databaseId == databaseId) {
                return v;
            }
        }
        throw new NoSuchElementException("Lotrechte mit Messart " + databaseId + " wird nicht unterstützt");
    }

    public static Messart fromImportDb(int importDatabaseId) {
        for (Messart v:values()) {
            if (v.importDatabaseId == importDatabaseId) {
                return v;
            }
        }
        throw new NoSuchElementException("Lotrechte mit importierter Messart " + importDatabaseId + " wird nicht unterstützt");
    }

    /**
     * Only vielpunktmessung and zweipunktmessungKrepsMessmethode have distinct import names, and
     * all other constants share one value. A lookup by that shared value returns the first
     * constant in declaration order. A null argument matches nothing and ends in the exception.
     */
    public static Messart fromImportName(String importName) {
        for (Messart v:values()) {
            if (v.importName.equals(importName)) {
                return v;
            }
        }
        throw new NoSuchElementException("Lotrechte mit importierter Messart " + importName + " wird nicht unterstützt");
    }

    /**
     * A null or unknown key yields an empty Optional, because key().equals(null) is false.
     */
    public static Optional<Messart> fromKey(String key) {
        return Arrays.stream(Messart.values())
                .filter(it -> it.key().equals(key)).findFirst();
    }

    /**
     * True only for the American and the Kreps two-point methods.
     */
    public boolean istZweipunktmessung() {
        return Arrays.asList(zweipunktmessungAmerikanischeMethode, zweipunktmessungKrepsMessmethode).contains(this);
    }
}
