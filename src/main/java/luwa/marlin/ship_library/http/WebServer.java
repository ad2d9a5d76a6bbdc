/*
 * Starts the HTTP service: one DataSource is built from the environment and handed to every data
 * handler, each URL path is bound to its handler for GET requests only, and an Undertow listener
 * is started on the configured host and port. Most paths map to an OutputHandler subclass that
 * renders one report, chart or list; the root path serves a fixed example page instead. Paths with
 * a current_ prefix look up a station's current curve themselves, while their counterparts expect
 * an explicit curve_id.
 */
package luwa.marlin.ship_library.http;

import static io.undertow.util.Methods.GET;

import io.undertow.Handlers;
import io.undertow.Undertow;
import io.undertow.server.RoutingHandler;

import java.sql.SQLException;

import javax.sql.DataSource;

import luwa.marlin.configuration.ConfiguredNetwork;
import luwa.marlin.database.PegeldatenDatenbank;
import luwa.marlin.ship_library.Beispiele;
import luwa.marlin.ship_library.http.handler.AbflusskurvengrafikAktuelleAbflusskurveHandler;
import luwa.marlin.ship_library.http.handler.AbflusskurvengrafikHandler;
import luwa.marlin.ship_library.http.handler.AbflusskurvenlisteAktuelleAbflusskurveHandler;
import luwa.marlin.ship_library.http.handler.AbflusskurvenlisteHandler;
import luwa.marlin.ship_library.http.handler.AbflusskurventafelAktuelleAbflusskurveHandler;
import luwa.marlin.ship_library.http.handler.AbflusskurventafelHandler;
import luwa.marlin.ship_library.http.handler.AbflussmessungenHandler;
import luwa.marlin.ship_library.http.handler.AbflussmessungenStatistikHandler;
import luwa.marlin.ship_library.http.handler.BemerkungstexteHandler;
import luwa.marlin.ship_library.http.handler.DatenbestandsstatistikHandler;
import luwa.marlin.ship_library.http.handler.DatenprufcfungHandler;
import luwa.marlin.ship_library.http.handler.DauerlinieHandler;
import luwa.marlin.ship_library.http.handler.DauertabelleHandler;
import luwa.marlin.ship_library.http.handler.HauptwerteHandler;
import luwa.marlin.ship_library.http.handler.HealthHandler;
import luwa.marlin.ship_library.http.handler.HochwasserJue4hrlichkeitenHandler;
import luwa.marlin.ship_library.http.handler.JahrbuchseiteHandler;
import luwa.marlin.ship_library.http.handler.JahresgrafikHandler;
import luwa.marlin.ship_library.http.handler.JahrestabelleHandler;
import luwa.marlin.ship_library.http.handler.KurvengufcltigkeitenHandler;
import luwa.marlin.ship_library.http.handler.ListeHandler;
import luwa.marlin.ship_library.http.handler.MQundMNQHandler;
import luwa.marlin.ship_library.http.handler.MonatsgrafikHandler;
import luwa.marlin.ship_library.http.handler.MonatstabelleHandler;
import luwa.marlin.ship_library.http.handler.PegelnotizenHandler;
import luwa.marlin.ship_library.http.handler.SteckbriefHandler;
import luwa.marlin.ship_library.http.handler.ZeitgrafikHandler;
import luwa.marlin.ship_library.http.handler.udcbersichtHandler;
import luwa.marlin.web.beispielseite.EinstiegsseiteHandler;

/**
 * Routet HTTP-Requests auf korrespondierende OutputHandler.
 *
 */
public class WebServer {
    /**
     * Builds the routing table and starts the server; Undertow's start does not block, so this
     * method returns once the listener is up and requests are served on Undertow's own threads.
     */
    public void startFor(ConfiguredNetwork network) throws Exception {
        // Created once and shared, so all handlers draw their per-request connections from the
        // same DataSource; a failure to create it ends startup before any route is registered.
        DataSource dataSource = dataSource();

        // Routes are registered for GET only and matched by exact path; query parameters are not
        // part of the route and are checked inside each handler. The root route uses the fixed
        // Beispiele.Seite content and needs no database.
        RoutingHandler routes = Handlers.routing()
                .add(GET, "/", new EinstiegsseiteHandler(Beispiele.Seite))
                .add(GET, "/export_list", new ListeHandler(dataSource))
                .add(GET, "/notes", new PegelnotizenHandler(dataSource))
                .add(GET, "/year_book_page", new JahrbuchseiteHandler(dataSource))
                .add(GET, "/year_list", new JahrestabelleHandler(dataSource))
                .add(GET, "/month_list_hourly", new MonatstabelleHandler(dataSource))
                .add(GET, "/month_chart", new MonatsgrafikHandler(dataSource))
                .add(GET, "/year_chart", new JahresgrafikHandler(dataSource))
                .add(GET, "/time_chart", new ZeitgrafikHandler(dataSource))
                .add(GET, "/duration_curve", new DauerlinieHandler(dataSource))
                .add(GET, "/duration_table", new DauertabelleHandler(dataSource))
                .add(GET, "/current_curve_values", new AbflusskurvenlisteAktuelleAbflusskurveHandler(dataSource))
                .add(GET, "/curve_values", new AbflusskurvenlisteHandler(dataSource))
                .add(GET, "/current_curve_table", new AbflusskurventafelAktuelleAbflusskurveHandler(dataSource))
                .add(GET, "/curve_table", new AbflusskurventafelHandler(dataSource))
                .add(GET, "/current_curve_chart", new AbflusskurvengrafikAktuelleAbflusskurveHandler(dataSource))
                .add(GET, "/curve_chart", new AbflusskurvengrafikHandler(dataSource))
                .add(GET, "/measurements", new AbflussmessungenHandler(dataSource))
                .add(GET, "/mnq", new MQundMNQHandler(dataSource))
                .add(GET, "/hw_evaluation", new HochwasserJue4hrlichkeitenHandler(dataSource))
                .add(GET, "/data_statistics", new DatenbestandsstatistikHandler(dataSource))
                .add(GET, "/validities", new KurvengufcltigkeitenHandler(dataSource))
                .add(GET, "/comments", new BemerkungstexteHandler(dataSource))
                .add(GET, "/datenpruefung", new DatenprufcfungHandler(dataSource))
                .add(GET, "/steckbrief", new SteckbriefHandler(dataSource))
                .add(GET, "/abflussmessungen_statistik", new AbflussmessungenStatistikHandler(dataSource))
                .add(GET, "/uebersicht", new udcbersichtHandler(dataSource))
                .add(GET, "/health", new HealthHandler(dataSource))
                .add(GET, "/hauptwerte", new HauptwerteHandler(dataSource))
                ;

        // Only a single plain HTTP listener is configured; host and port both come from the
        // ConfiguredNetwork passed in.
        Undertow server = Undertow
                .builder()
                .addHttpListener(network.port(), network.host())
                .setHandler(routes)
                .build();

        server.start();

        // Printed only after start has returned, so the message means the listener was opened
        // successfully.
        System.out.printf("Server started and listening on http://%s:%d.\n", network.host(), network.port());
    }

    /**
     * Reads the database settings through PegeldatenDatenbank.fromSystemEnvironment and turns them
     * into a DataSource; an SQLException here propagates out of startFor.
     */
    private DataSource dataSource() throws SQLException {
        return PegeldatenDatenbank
                .fromSystemEnvironment()
                .createAsDataSource();
    }
}
