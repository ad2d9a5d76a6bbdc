/*
 * Combines two boolean results by logical AND (UND) or OR (ODER), with each constant overriding
 * zwischen, and maps the keys "UND" and "ODER" back to their constants.
 */
package luwa.marlin.wasserstand.abflussmessung.filter;

import java.util.NoSuchElementException;

public enum Verknufcpfung {

    UND("UND") {

        @Override
        public boolean zwischen(boolean links, boolean rechts) {
            return links && rechts;
        }
    },

    ODER("ODER") {

        @Override
        public boolean zwischen(boolean links, boolean rechts) {
            return links || rechts;
        }
    };

    private final String key;

    Verknufcpfung(String key) {
        this.key = key;
    }

    /**
     * Matches keys exactly and case-sensitively, so "und" or null finds nothing and throws
     * NoSuchElementException.
     */
    public static Verknufcpfung fromKey(String key) {
        for (Verknufcpfung it : values()) {
            if (it.key().equals(key)) {
                return it;
            }
        }
        throw new NoSuchElementException("Verknüpung '" + key + "' für Filterbedingung wird nicht unterstützt");
    }

    public abstract boolean zwischen(boolean links, boolean rechts);

    public String key() {
        return key;
    }
}
