/*
 * Abstract base for the Undertow handlers that answer a GET request with a rendered OutputView.
 * Each request is moved off the IO thread, then checked against the subclass's mandatoryParams,
 * and answered with status 400 if any are missing. Otherwise a database connection is opened for
 * the request and wrapped in a SQLDatenRepository, and the subclass's createView builds the view
 * from it. The view's content type is set, the exchange is switched to blocking mode, and the
 * timed body write happens while the connection is still open.
 */
package luwa.marlin.ship_library.http;

import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;

import java.io.IOException;
import java.sql.Connection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.sql.DataSource;

import luwa.marlin.logging.Logger;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.repository.sql.SQLDatenRepository;
import luwa.marlin.ship_library.util.Benchmark;
import luwa.marlin.ship_library.view.text.helpers.Trennzeichen;
import luwa.marlin.web.OutputView;
import luwa.marlin.web.Parameters;

/**
 * Abstrakter Handler für Ressourcen, die Views auf Basis der OutputView darstellen.
 *
 */
public abstract class OutputHandler implements HttpHandler {
    /**
     * Shared by all requests to this handler; a new Connection is taken from it for every request
     * that passes the parameter check.
     */
    private final DataSource dataSource;

    public OutputHandler(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void handleRequest(HttpServerExchange exchange) throws Exception {
        // Undertow calls handlers on a non-blocking IO thread, so the method re-dispatches itself
        // to a worker thread before doing JDBC and blocking stream work; the dispatched call then
        // runs past this check.
        if (exchange.isInIoThread()) {
            exchange.dispatch(this);
            return;
        }

        Parameters params = new Parameters(exchange.getQueryParameters());

        // Collects every missing name rather than stopping at the first, so with mandatory station
        // and user_id both absent the message lists "station, user_id".
        List<String> missingParams = StreamSupport.stream(mandatoryParams().spliterator(), false)
                .filter(p -> !params.exists(p))
                .collect(Collectors.toList())
                ;
        if (!missingParams.isEmpty()) {
            Logger.log().warn("Fehlende(r) URL-Query-Parameter: " + (String.join(", ", missingParams)));
            exchange.setStatusCode(400);
            exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, "text/plain; charset=UTF-8");
            exchange.getResponseSender().send("Fehlende(r) URL-Query-Parameter: " + String.join(", ", missingParams));
            return;
        }

        // try-with-resources closes the connection only after the view has been written, because
        // some views are given the repository itself and may still query while rendering.
        try (Connection connection = dataSource.getConnection()) {
            DatenRepository datenRepository = new SQLDatenRepository(connection);
            OutputView view = createView(params, datenRepository);

            // The header must be set before writeTo sends body bytes, since headers go out with
            // the first part of the body.
            exchange
                    .getResponseHeaders()
                    .put(Headers.CONTENT_TYPE, view.contentType() + "; charset=" + view.charset());

            // Undertow only allows getOutputStream once the exchange is in blocking mode, so this
            // call has to come before writeTo.
            exchange.startBlocking();

            Benchmark.benchmark(("Rendern von '" + view.name() + "'"), () -> {
                try
                {
                    view.writeTo(exchange.getOutputStream());
                }
                catch (IOException iox)
                {
                    Logger.log().stackTrace(iox);
                    throw iox;
                }
            });
        }
    }

    /** @return Namen der **notwendigen** Request-Parameter. */
    protected abstract Iterable<String> mandatoryParams();
    protected abstract OutputView createView(Parameters params, DatenRepository datenRepository) throws Exception;

    /**
     * A missing separator parameter, or one that Trennzeichen.fromKey does not recognise (empty
     * Optional), falls back to the tab separator.
     */
    protected Trennzeichen trennzeichen(Parameters params) {
        return params
                .optionalString("separator")
                .flatMap(Trennzeichen::fromKey)
                .orElse(Trennzeichen.tabulator);
    }
}
