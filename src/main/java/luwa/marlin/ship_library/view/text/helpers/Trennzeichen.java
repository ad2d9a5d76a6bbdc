/*
 * Column separators for text output, looked up by key and printed between fields.
 */
package luwa.marlin.ship_library.view.text.helpers;

import java.io.PrintStream;
import java.util.Optional;

public enum Trennzeichen {
    tabulator("tab", "\t"),
    semikolon("semicolon", ";")
    ;

    private final String key;
    private final String zeichen;

    Trennzeichen(String key, String zeichen) {
        this.key = key;
        this.zeichen = zeichen;
    }

    public String key() {
        return key;
    }

    public String zeichen() {
        return zeichen;
    }

    /**
     * Unlike Listenprodukt.fromKey, an unknown or null key gives an empty Optional instead of
     * throwing.
     */
    public static Optional<Trennzeichen> fromKey(String key) {
        for (Trennzeichen trennzeichen: Trennzeichen.values()) {
            if (trennzeichen.key().equals(key)) {
                return Optional.of(trennzeichen);
            }
        }

        return Optional.empty();
    }

    /**
     * Prints only the separator with no line break, so callers end lines themselves.
     */
    public void trennzeichen(final PrintStream out) {
        out.print(zeichen());
    }
}
