/*
 * Reports service health over HTTP by taking a connection from the DataSource and validating it. A
 * valid connection yields status good, database ok and HTTP 200. Any failure yields bad with the
 * reason and HTTP 503. Because the check blocks, the request is first moved off the I/O thread.
 */
package luwa.marlin.ship_library.http.handler;

import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;
import io.undertow.util.StatusCodes;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.Map;
import java.util.Optional;

import javax.sql.DataSource;

import luwa.marlin.logging.Logger;
import luwa.marlin.web.health.Healthcheck;

/**
 * Gesundheitszustand des Dienstes als JSON: gut, wenn eine Datenbankverbindung antwortet,
 * sonst schlecht mit dem Grund.
 */
public class HealthHandler implements HttpHandler {
    /**
     * Seconds passed to Connection.isValid, also quoted in the failure text.
     */
    private static final int timeoutInSekunden = 5;

    private final DataSource dataSource;

    public HealthHandler(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void handleRequest(HttpServerExchange exchange) throws Exception {
        // Undertow I/O threads must not block on JDBC. dispatch reruns handleRequest on a worker
        // thread, where isInIoThread is false and the check proceeds.
        if (exchange.isInIoThread()) {
            exchange.dispatch(this);
            return;
        }

        Optional<String> datenbankfehler = datenbankfehler();
        String json = datenbankfehler
                .map(fehler -> Healthcheck.overallHealthAs(Healthcheck.Status.bad, Map.of("database", fehler)))
                .orElseGet(() -> Healthcheck.overallHealthAs(Healthcheck.Status.good, Map.of("database", "ok")));

        // The status alone shows the failure, and the JSON body is sent in both cases.
        exchange.setStatusCode(datenbankfehler.isPresent() ? StatusCodes.SERVICE_UNAVAILABLE : StatusCodes.OK);
        exchange
                .getResponseHeaders()
                .put(Headers.CONTENT_TYPE, "application/json; charset=UTF-8");
        exchange.getResponseSender().send(json, StandardCharsets.UTF_8);
    }

    /** @return der Grund, falls die Datenbank nicht antwortet. */
    private Optional<String> datenbankfehler() {
        // try-with-resources closes the connection again after the check, also when isValid
        // throws.
        try (Connection connection = dataSource.getConnection()) {
            if (connection.isValid(timeoutInSekunden)) {
                return Optional.empty();
            }
            return Optional.of("Datenbankverbindung antwortet nicht innerhalb von " + timeoutInSekunden + " s");
        } catch (Exception e) {
            Logger.log().warn("Health-Check: Datenbank nicht erreichbar: " + e);
            // An exception without a message, e.g. a bare NullPointerException, reports its class
            // name. The reason is therefore never null, which matters because Map.of in
            // handleRequest rejects null values.
            return Optional.of(null == e.getMessage() ? e.getClass().getName() : e.getMessage());
        }
    }
}
