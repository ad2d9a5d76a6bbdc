/*
 * Pairs an error description with an optional point in time and renders it as text, prefixing
 * "FEHLER: " to what the FehlerInformation produces for that time.
 */
package luwa.marlin.ship_library.view.pdf.helpers;

import java.time.ZonedDateTime;
import java.util.Optional;

/**
 * Bildet einen fehlenden Wert ab. Muss sich formatieren lassen können.
 */
public class FehlenderWertFehler {
    private final FehlerInformation fehlerInformation;
    private final Optional<ZonedDateTime> zeitpunkt;

    /**
     * Without a time, the description is asked with an empty Optional.
     */
    public FehlenderWertFehler(final FehlerInformation fehlerInformation) {
        this(fehlerInformation, Optional.empty());
    }

    public FehlenderWertFehler(
            final FehlerInformation fehlerInformation,
            final Optional<ZonedDateTime> zeitpunkt)
    {
        this.fehlerInformation = fehlerInformation;
        this.zeitpunkt = zeitpunkt;
    }

    @Override
    public String toString() {
        return "FEHLER: " + this.fehlerInformation.für(this.zeitpunkt);
    }
}
