/*
 * Produces error text for an optional time; mitZeitpunktFür appends " fehlt für " plus the
 * formatted day and time and a period when a time is present, and " fehlt." otherwise.
 */
package luwa.marlin.ship_library.view.pdf.helpers;

import java.time.ZonedDateTime;
import java.util.Optional;

import luwa.marlin.ship_library.util.Format;

public interface FehlerInformation {
    String für(final Optional<ZonedDateTime> vielleichtZeitpunkt);

    static FehlerInformation mitZeitpunktFür(final String wertBeschreibung) {
        return vielleichtZeitpunkt ->
            wertBeschreibung +
            vielleichtZeitpunkt
                .map(zeitpunkt -> " fehlt für " + Format.formatFullDayAndTime(zeitpunkt) + ".")
                .orElse(" fehlt.");
    }
}
