/*
 * Builds the Zeitgrafik PDF time-series chart for one station over a range of whole days. Besides
 * the required station, dates, parameter and colour, it reads the optional axis bounds "w_min" and
 * "w_max", "with_pre" and "nhn". "with_pre" decides whether the chart reads through the chaining
 * repository wrapper or the plain repository.
 */
package luwa.marlin.ship_library.http.handler;

import java.awt.Color;
import java.util.Arrays;
import java.util.Optional;

import javax.sql.DataSource;

import luwa.marlin.ship_library.http.OutputHandler;
import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.repository.DatenRepositoryMitVerkettung;
import luwa.marlin.ship_library.view.pdf.Zeitgrafik;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;
import luwa.marlin.web.OutputView;
import luwa.marlin.web.Parameters;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ZeitgrafikHandler extends OutputHandler {
    /**
     * Fixed UTC+1 day parser, so midnight and end-of-day bounds match the other range handlers.
     */
    private static final DateTimeFormatter dateFormat = DateTimeFormat.forPattern("yyyy-MM-dd").withZone(DateTimeZone.forOffsetHours(1));

    public ZeitgrafikHandler(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    protected Iterable<String> mandatoryParams() {
        return Arrays.asList("station", "start", "end", "parameter", "color");
    }

    @Override
    protected OutputView createView(Parameters params, DatenRepository datenRepository) {
        long messstellenNummer = params.mandatoryLong("station");
        // Start at midnight and end at 23:59:59.999 make the chart interval cover both named days
        // in full.
        DateTime start = dateFormat.parseDateTime(params.mandatoryString("start")).withTime(0, 0, 0, 0);
        DateTime end = dateFormat.parseDateTime(params.mandatoryString("end")).withTime(23, 59, 59, 999);
        Parameter parameter = Parameter.valueOf(params.mandatoryString("parameter"));
        Color color = params.mandatoryColor("color");
        // The bounds stay Optional and are passed on unchanged, so leaving them out lets
        // Zeitgrafik decide the axis range.
        Optional<Integer> wMin = params.optionalInt("w_min");
        Optional<Integer> wMax = params.optionalInt("w_max");
        // A request without "with_pre" or "nhn" still succeeds because both are optional flags.
        boolean withPre = params.optionalBoolean("with_pre");
        WasserstandBezugshuf6he wasserstandBezugshöhe = WasserstandBezugshuf6he.NHNIfTrue(params.optionalBoolean("nhn"));

        // The chaining wrapper is used only when both hold: parameter q with "with_pre" true is
        // wrapped, while q without the flag, or any other parameter with it, uses the plain
        // repository.
        DatenRepository source = ((parameter == Parameter.q) && withPre) ? new DatenRepositoryMitVerkettung(datenRepository) : datenRepository;
        // The interval is built here; if the end comes before the start, Joda's Interval
        // constructor throws before the view exists.
        return new Zeitgrafik(messstellenNummer, parameter, new Interval(start, end), source, color, wMin, wMax, wasserstandBezugshöhe);
    }
}
