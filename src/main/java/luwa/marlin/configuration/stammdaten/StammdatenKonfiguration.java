/*
 * Picks the base-data schema implementation from MARLIN_CARAVEL_USE_NEW_BASE_DATA, rereading it on
 * every call.
 */
package luwa.marlin.configuration.stammdaten;

import luwa.marlin.configuration.Environment;

public final class StammdatenKonfiguration {

    private static final String umgebungsvariableNeueStammdaten = "MARLIN_CARAVEL_USE_NEW_BASE_DATA";

    private StammdatenKonfiguration() {}

    private static boolean neueStammdatenBenutzen() {
        // Only the exact string true selects the new schema; True, yes or an unset variable give
        // the old one.
        return Environment.fromSystem().valueOf(umgebungsvariableNeueStammdaten, "false")
                .equals("true");

    }

    public static Stammdaten stammdaten() {
        return neueStammdatenBenutzen()
                ? new NeueStammdaten()
                : new AlteStammdaten();
    }

}
