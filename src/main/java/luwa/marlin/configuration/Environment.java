/*
 * Looks up configuration variables in a name-to-value map and logs each miss: a warning when there
 * is no fallback, otherwise an info line that names the fallback.
 */
package luwa.marlin.configuration;

import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import luwa.marlin.logging.Logger;

public class Environment {
    private final Map<String, String> variables;

    public Environment(Map<String, String> variables) {
        this.variables = variables;
    }

    public static Environment fromSystem() {
        return new Environment(System.getenv());
    }

    public Optional<String> valueOf(String variable) {
        return valueOf(variable, v -> Logger.log().warn("Required environment variable " + v + " for service configuration is not set!"));
    }

    public String valueOf(String variable, String fallback) {
        return valueOf(variable, () -> fallback);
    }

    /**
     * On a miss the fallback supplier runs twice, once for the log text and once for the returned
     * value.
     */
    public String valueOf(String variable, Supplier<String> fallback) {
        return valueOf(variable, v -> Logger.log().info(
                "Environment variable "  + v + " for service configuration is not set, using fallback: " + fallback.get()
        )).orElseGet(fallback);
    }

    private Optional<String> valueOf(String variable, LogVariableMiss log) {
        // A key present with a null value yields an empty Optional without logging, and the
        // fallback overloads then still return the fallback.
        if(variables.containsKey(variable))
            return Optional.ofNullable(variables.get(variable));
        log.notThere(variable);
        return Optional.empty();
    }

    @FunctionalInterface
    private interface LogVariableMiss {
        void notThere(String variable);
    }

}
