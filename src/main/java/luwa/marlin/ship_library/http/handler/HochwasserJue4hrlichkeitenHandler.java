/*
 * Builds the flood evaluation for several stations as text. stations, start and end are mandatory,
 * while start_year, end_year and top_n are optional and get defaults. Everything goes into a
 * HochwasserJue4hrlichkeiten.Configuration for the view.
 */
package luwa.marlin.ship_library.http.handler;

import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import luwa.marlin.ship_library.http.OutputHandler;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.view.text.HochwasserJue4hrlichkeiten;
import luwa.marlin.web.OutputView;
import luwa.marlin.web.Parameters;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Hochwasser-Auswertung (HW/HQ im Zeitraum mit Jährlichkeit) für mehrere Messstellen als Text.
 */
public class HochwasserJue4hrlichkeitenHandler extends OutputHandler {
    /**
     * Same UTC+1 day parsing as for the data checks: start moves to the day's first millisecond
     * and end to its last.
     */
    private static final DateTimeFormatter dateFormat = DateTimeFormat.forPattern("yyyy-MM-dd").withZone(DateTimeZone.forOffsetHours(1));

    public HochwasserJue4hrlichkeitenHandler(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    protected Iterable<String> mandatoryParams() {
        return Arrays.asList("stations", "start", "end");
    }

    @Override
    protected OutputView createView(Parameters params, DatenRepository datenRepository) {
        // Reads a list of station numbers through mandatoryLongList, not a single station.
        List<Long> messstellenNummern = params.mandatoryLongList("stations");
        DateTime start = dateFormat.parseDateTime(params.mandatoryString("start")).withTime(0, 0, 0, 0);
        DateTime end = dateFormat.parseDateTime(params.mandatoryString("end")).withTime(23, 59, 59, 999);
        // Missing start_year or end_year default to the calendar years of start and end. For
        // example, start=2020-01-01 and end=2020-12-31 give 2020 to 2020.
        int jahrVon = params.optionalInt("start_year").orElse(start.getYear());
        int jahrBis = params.optionalInt("end_year").orElse(end.getYear());
        // Without top_n, 0 further maxima are requested.
        int weitereHöchstwerte = params.optionalInt("top_n").orElse(0);

        HochwasserJue4hrlichkeiten.Configuration configuration = new HochwasserJue4hrlichkeiten.Configuration(
                messstellenNummern, jahrVon, jahrBis, new Interval(start, end), weitereHöchstwerte);

        // Das unverkettete Repository: die Jahrbuchseite der View verkettet Q selbst.
        return new HochwasserJue4hrlichkeiten(datenRepository, configuration);
    }
}
