/*
 * Reads MARLIN_RUNTIME_MODE, defaulting to production; any other spelling throws.
 */
package luwa.marlin.configuration;

public enum RuntimeMode {
    development, production;

    public static RuntimeMode current() {
        return valueOf(Environment.fromSystem().valueOf("MARLIN_RUNTIME_MODE", production.name()));
    }

}
