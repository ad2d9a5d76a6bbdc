/*
 * Builds the Pegelnotizen text view for one station and user over a range of whole days. The notes
 * model is loaded through Pegelnotizen.Model.lade inside createView, before the view exists, so a
 * loading failure is thrown from this method.
 */
package luwa.marlin.ship_library.http.handler;

import java.util.Arrays;

import javax.sql.DataSource;

import luwa.marlin.ship_library.http.OutputHandler;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.view.text.Pegelnotizen;
import luwa.marlin.web.OutputView;
import luwa.marlin.web.Parameters;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class PegelnotizenHandler extends OutputHandler {
    /**
     * Fixed UTC+1 day parser shared in form with the other range handlers.
     */
    private static final DateTimeFormatter dateFormat = DateTimeFormat.forPattern("yyyy-MM-dd").withZone(DateTimeZone.forOffsetHours(1));

    public PegelnotizenHandler(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    protected Iterable<String> mandatoryParams() {
        return Arrays.asList("station", "start", "end");
    }

    @Override
    protected OutputView createView(Parameters params, DatenRepository datenRepository) throws Exception {
        long messstellenNummer = params.mandatoryLong("station");
        // Day strings become midnight and 23:59:59.999, so both end days are fully included in the
        // interval passed to lade.
        DateTime von = dateFormat.parseDateTime(params.mandatoryString("start")).withTime(0, 0, 0, 0);
        DateTime bis = dateFormat.parseDateTime(params.mandatoryString("end")).withTime(23, 59, 59, 999);
        // "user_id" is read as mandatory here even though mandatoryParams names only station,
        // start and end.
        long benutzerId = params.mandatoryLong("user_id");
        // The data is fetched here with the repository; Pegelnotizen itself receives only the
        // loaded model and the separator.
        Pegelnotizen.Model model = Pegelnotizen.Model.lade(datenRepository, messstellenNummer, new Interval(von, bis), benutzerId);
        return new Pegelnotizen(model, trennzeichen(params));
    }
}
