/*
 * Serves a measurement statistic over several stations and a range of years as separated text. The
 * station list and both years are read from the query, the station numbers are sorted and
 * de-duplicated, and the repository is passed into the AbflussmessungenStatistik view together
 * with the separator.
 */
package luwa.marlin.ship_library.http.handler;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import luwa.marlin.ship_library.http.OutputHandler;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.view.text.AbflussmessungenStatistik;
import luwa.marlin.web.OutputView;
import luwa.marlin.web.Parameters;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class AbflussmessungenStatistikHandler extends OutputHandler {
    private final static DateTimeFormatter dateFormat =
            DateTimeFormat
                    .forPattern("yyyy-MM-dd") // ISO

                    // Feste Zeitzone MEZ (UTC+1).
                    // Achtung: Entsprechend wird auch bei einem evtl. Tausch des Formats immer nur ein
                    // Datum, keine Zeit, erwartet.
                    .withZone(DateTimeZone.forOffsetHours(1))
            ;

    public AbflussmessungenStatistikHandler(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    protected Iterable<String> mandatoryParams() {
        // All three must be present or OutputHandler answers with 400 and names the missing ones.
        return Arrays.asList(
                "stations",
                "start_year",
                "end_year"
        );
    }

    @Override
    protected OutputView createView(Parameters params, DatenRepository datenRepository)  {
        // Converted to a list of longs by Parameters; the order and duplicates given in the query
        // are kept until the next step.
        List<Long> messstellenNummern =
                params.mandatoryLongList("stations");
        // The years are passed on as given, with no check here that start_year is not after
        // end_year.
        int jahrVon =
                params.mandatoryInt("start_year");
        int jahrBis =
                params.mandatoryInt("end_year");

        // sorted comes before distinct, so the output order does not depend on the query; for
        // example stations 5, 3, 5 become [3, 5].
        List<Long> sortierteMessstellenNummern =
                messstellenNummern.stream().sorted().distinct().collect(Collectors.toList())
                ;

        // The view receives the repository rather than a loaded model, so any queries it makes
        // during rendering run on the request's connection, which OutputHandler keeps open until
        // writing ends.
        return new AbflussmessungenStatistik(
                datenRepository,
                sortierteMessstellenNummern,
                jahrVon,
                jahrBis,
                trennzeichen(params)
        );
    }
}
