/*
 * Lists the kinds of data check, each with a lookup key, a display name and the table that stores
 * its checks. W and Q take their table name from the matching Parameter constant, while Scan uses
 * a fixed name.
 */
package luwa.marlin.ship_library.model;

import java.util.Optional;

public enum DatenprufcfungTyp {

    W("w","Wasserstand") {
        @Override
        public String tabelle() {
            return Parameter.w.table_pruefung();
        }
    },
    Q("q","Abfluss") {
        @Override
        public String tabelle() {
            return Parameter.q.table_pruefung();
        }
    },
    Scan("scan","Digitalisierung") {
        @Override
        public String tabelle() {
        return "scan_pruefung";
    }
    };



    private final String key;
    private final String nameSingular;



    DatenprufcfungTyp(String key, String nameSingular) {
        this.key = key;
        this.nameSingular = nameSingular;
    }



    public abstract String tabelle();



    public String key() {
        return key;
    }



    public String nameSingular() {
        return nameSingular;
    }



    /**
     * Performs a linear, case-sensitive key match; an unknown or null key yields an empty
     * Optional, since equals(null) is false.
     */
    public static Optional<DatenprufcfungTyp> fromKey(String key) {
        for (DatenprufcfungTyp t : DatenprufcfungTyp.values()) {
            if (t.key.equals(key))
                return Optional.of(t);
        }
        return Optional.empty();
    }
}
