/*
 * Holds a formatted string together with an optional missing-value error; the one-argument
 * constructor records no error.
 */
package luwa.marlin.ship_library.view.pdf.helpers;

import java.util.Optional;

public class FormatierungsErgebnis {
    private final String formatierterWert;
    private final Optional<FehlenderWertFehler> fehler;

    public FormatierungsErgebnis(final String formatierterWert) {
        this(formatierterWert, Optional.empty());
    }

    public FormatierungsErgebnis(
            final String formatierterWert,
            final Optional<FehlenderWertFehler> fehler)
    {
        this.formatierterWert = formatierterWert;
        this.fehler = fehler;
    }

    public String formatierterWert() {
        return this.formatierterWert;
    }

    public Optional<FehlenderWertFehler> fehler() {
        return this.fehler;
    }

    /**
     * Builds a failed result shown as "-", whose error ignores any time and always yields the
     * given message, so its toString gives "FEHLER: " followed by that message.
     */
    public static FormatierungsErgebnis FehlerMitNachricht(final String nachricht) {
        return new FormatierungsErgebnis(
            "-",
            Optional.of(new FehlenderWertFehler((zeitpunkt) -> nachricht))
        );
    }
}
