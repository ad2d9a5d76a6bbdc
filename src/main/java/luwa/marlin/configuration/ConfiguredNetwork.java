/*
 * Resolves a service's bind host and port from environment variables, falling back to localhost
 * and the service's default port, and derives the URL scheme from the port. forService reads the
 * live process environment, while from accepts any Environment.
 */
package luwa.marlin.configuration;

import luwa.marlin.component.Component;

public class ConfiguredNetwork {
    /**
     * Contains no $SERVICENAME$ placeholder, so every service reads this same host variable.
     */
    private static final String hostVariableTemplate = "MARLIN_BIND_HOST";
    private static final String portVariableTemplate = "MARLIN_$SERVICENAME$_PORT";
    private static final String defaultHost = "localhost";

    private final String host;
    private final int port;

    public ConfiguredNetwork(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static ConfiguredNetwork forService(Component service) {
        return fromSystemEnvironmentFor(service.serviceName(), service.defaultPort());
    }

    private static ConfiguredNetwork fromSystemEnvironmentFor(String serviceName, int defaultPort) {
        return from(Environment.fromSystem(), serviceName, defaultPort);
    }

    protected static ConfiguredNetwork from(Environment environment, String serviceName, int defaultPort) {
        // For captain the port variable is MARLIN_CAPTAIN_PORT; when it is unset the fallback
        // "6020" parses to port 6020, while a non-numeric value makes parseInt throw
        // NumberFormatException.
        return new ConfiguredNetwork(
                environment.valueOf(evaluate(hostVariableTemplate, serviceName), defaultHost),
                Integer.parseInt(environment.valueOf(evaluate(portVariableTemplate, serviceName), () -> String.valueOf(defaultPort)))
        );
    }

    public String host() {
        return host;
    }

    public int port() {
        return port;
    }

    public String protocol() {
        // Only port 80 gives http; any other port, 443 and 6010 included, gives https.
        return this.port() == 80 ? "http" : "https";
    }

    private static String evaluate(String template, String replacement) {
        return template.replace("$SERVICENAME$", replacement.toUpperCase());
    }

}
