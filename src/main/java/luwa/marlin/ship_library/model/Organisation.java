/*
 * Supplies the organisation's short and long display names from the environment variables
 * MARLIN_ORGANISATION and MARLIN_ORGANISATION_LANGNAME, each read with a default. The environment
 * is fetched anew on every call.
 */
package luwa.marlin.ship_library.model;

import luwa.marlin.configuration.Environment;

public final class Organisation {

    private Organisation() {}

    public static String kurzname() {
        return environment().valueOf("MARLIN_ORGANISATION", "MUSTERAMT");
    }

    public static String langname() {
        return environment().valueOf("MARLIN_ORGANISATION_LANGNAME", "Musteramt Beispielregion");
    }

    private static Environment environment() {
        return Environment.fromSystem();
    }

}
