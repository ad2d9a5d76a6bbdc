/*
 * Handles the data-check request. OutputHandler requires station, start, end and type, then
 * createView turns them into a Datenprufcfungen text view. That view covers the closed day range
 * and uses the separator chosen by trennzeichen.
 */
package luwa.marlin.ship_library.http.handler;

import java.util.Arrays;

import javax.sql.DataSource;

import luwa.marlin.ship_library.http.OutputHandler;
import luwa.marlin.ship_library.model.DatenprufcfungTyp;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.view.text.Datenprufcfungen;
import luwa.marlin.web.OutputView;
import luwa.marlin.web.Parameters;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Liste der Datenprüfungen (W, Q oder Digitalisierung) einer Messstelle in einem Zeitraum.
 */
public class DatenprufcfungHandler extends OutputHandler {
    /**
     * Dates are read as yyyy-MM-dd at a fixed UTC+1 offset with no daylight saving. parseDateTime
     * throws IllegalArgumentException on any other form.
     */
    private static final DateTimeFormatter dateFormat = DateTimeFormat.forPattern("yyyy-MM-dd").withZone(DateTimeZone.forOffsetHours(1));

    public DatenprufcfungHandler(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    protected Iterable<String> mandatoryParams() {
        return Arrays.asList("station", "start", "end", "type");
    }

    @Override
    protected OutputView createView(Parameters params, DatenRepository datenRepository) {
        long messstellenNummer = params.mandatoryLong("station");
        // For example, start=2020-01-01 and end=2020-12-31 give 2020-01-01T00:00:00.000+01:00 to
        // 2020-12-31T23:59:59.999+01:00, so the end day is included. An end before start makes the
        // Interval constructor throw.
        DateTime von = dateFormat.parseDateTime(params.mandatoryString("start")).withTime(0, 0, 0, 0);
        DateTime bis = dateFormat.parseDateTime(params.mandatoryString("end")).withTime(23, 59, 59, 999);
        String typString = params.mandatoryString("type");
        // An unknown type key is rejected with IllegalArgumentException naming that key.
        DatenprufcfungTyp typ = DatenprufcfungTyp.fromKey(typString).orElseThrow(() -> new IllegalArgumentException("Unbekannter Datenprüfungs-Typ: " + typString));

        return new Datenprufcfungen(messstellenNummer, typ, new Interval(von, bis), datenRepository, trennzeichen(params));
    }
}
