/*
 * Lists the two kinds of PDF fact sheets, gauge and survey. Each has a lookup key, a display title
 * and a relative path built from the measuring-station number.
 */
package luwa.marlin.ship_library.model;

import java.util.Optional;

public enum SteckbriefTyp {

    pegel("pegel") {
        @Override
        public String urlPath(long messtellenNummer) {
            // For example, station 12345 gives core/gauging_station/12345.pdf.
            return "core/gauging_station/" + messtellenNummer + ".pdf";
        }

        @Override
        public String bezeichnung() {
            return "Pegelsteckbrief";
        }
    },
    vermessung("vermessung") {
        @Override
        public String urlPath(long messtellenNummer) {
            return "core/measurement/" + messtellenNummer + ".pdf";
        }

        @Override
        public String bezeichnung() {
            return "Vermessungssteckbrief";
        }
    };

    private final String key;

    SteckbriefTyp(String key) {
        this.key = key;
    }

    /**
     * Linear search comparing keys exactly and case-sensitively; an unknown key or null gives
     * empty.
     */
    public static Optional<SteckbriefTyp> fürKey(String key) {
        for (SteckbriefTyp typ : SteckbriefTyp.values()) {
            if (typ.key.equals(key)) {
                return Optional.of(typ);
            }
        }
        return Optional.empty();
    }

    public abstract String urlPath(long messtellenNummer);
    public abstract String bezeichnung();
}
