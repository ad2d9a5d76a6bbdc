/*
 * Serves the remark texts for one station and parameter within a date range as separated text. The
 * dates in start and end are parsed as calendar days in a fixed UTC+1 zone and widened to whole
 * days, and the resulting interval is passed with the repository to the Bemerkungstexte view.
 */
package luwa.marlin.ship_library.http.handler;

import java.util.Arrays;

import javax.sql.DataSource;

import luwa.marlin.ship_library.http.OutputHandler;
import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.view.text.Bemerkungstexte;
import luwa.marlin.web.OutputView;
import luwa.marlin.web.Parameters;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class BemerkungstexteHandler extends OutputHandler{
    /**
     * A fixed offset rather than a regional zone means no daylight-saving shift, so every parsed
     * date starts at 00:00 at UTC+1 all year round.
     */
    private final static DateTimeFormatter dateFormat =
            DateTimeFormat
                    .forPattern("yyyy-MM-dd") // ISO

                    // Feste Zeitzone MEZ (UTC+1).
                    // Achtung: Entsprechend wird auch bei einem evtl. Tausch des Formats immer nur ein
                    // Datum, keine Zeit, erwartet.
                    .withZone(DateTimeZone.forOffsetHours(1))
            ;

    public BemerkungstexteHandler(DataSource dataSource){
        super(dataSource);
    }

    @Override
    protected Iterable<String> mandatoryParams() {
        // All four must be present; their formats are only checked later, when they are parsed.
        return Arrays.asList(
                "station",
                "start",
                "end",
                "parameter"
        );
    }

    @Override
    protected OutputView createView(Parameters params, DatenRepository datenRepository){
        long messstellenNummer = params.mandatoryLong("station");
        // The text is looked up by name with Parameter.valueOf, so it has to match a Parameter
        // name exactly as written.
        Parameter parameter = Parameter.valueOf(params.mandatoryString("parameter"));

        // Parsing "2021-03-15" gives 2021-03-15T00:00 at +01:00; withTime makes the start of day
        // explicit.
        DateTime von = dateFormat.parseDateTime(params.mandatoryString("start")).withTime(0, 0, 0, 0);
        // Moves the end to the last millisecond of its day, so end=2021-03-15 includes that whole
        // day up to 23:59:59.999 at +01:00.
        DateTime bis = dateFormat.parseDateTime(params.mandatoryString("end")).withTime(23, 59, 59, 999);
        // Joda's Interval throws IllegalArgumentException when the end lies before the start, so
        // start after end makes the request fail here.
        Interval zeitraum = new Interval(von, bis);

        // The repository is passed into the view, so the remarks may be fetched while rendering,
        // inside the connection's lifetime set by OutputHandler.
        return new Bemerkungstexte(
                messstellenNummer,
                parameter,
                zeitraum,
                datenRepository,
                trennzeichen(params)
        );
    }
}
