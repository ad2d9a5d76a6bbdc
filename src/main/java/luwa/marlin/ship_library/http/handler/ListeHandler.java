/*
 * Builds a text list view for several stations over a range of whole days and picks the view class
 * by the "product" key. createView reads the stations, dates, user id, parameter, separator and
 * the optional "nhn" flag. These go, with the repository, to HandUndSystemwerte, WeitereGanglinie
 * or, for every other product, Liste.
 */
package luwa.marlin.ship_library.http.handler;

import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import luwa.marlin.ship_library.http.OutputHandler;
import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.view.text.HandUndSystemwerte;
import luwa.marlin.ship_library.view.text.Liste;
import luwa.marlin.ship_library.view.text.WeitereGanglinie;
import luwa.marlin.ship_library.view.text.helpers.Listenprodukt;
import luwa.marlin.ship_library.view.text.helpers.Trennzeichen;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;
import luwa.marlin.web.OutputView;
import luwa.marlin.web.Parameters;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ListeHandler extends OutputHandler {
    /**
     * Parses day strings such as "yyyy-MM-dd" at a fixed UTC+1 offset, so the computed day bounds
     * do not move with the server's time zone.
     */
    private static final DateTimeFormatter dateFormat = DateTimeFormat.forPattern("yyyy-MM-dd").withZone(DateTimeZone.forOffsetHours(1));

    public ListeHandler(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    protected Iterable<String> mandatoryParams() {
        return Arrays.asList("stations", "start", "end", "parameter", "product", "user_id");
    }

    @Override
    protected OutputView createView(Parameters params, DatenRepository datenRepository) {
        List<Long> messstellenNummern = params.mandatoryLongList("stations");
        // The start is set to midnight and the end to 23:59:59.999, so the interval covers both
        // named days completely; equal start and end give one full day.
        DateTime von = dateFormat.parseDateTime(params.mandatoryString("start")).withTime(0, 0, 0, 0);
        DateTime bis = dateFormat.parseDateTime(params.mandatoryString("end")).withTime(23, 59, 59, 999);
        // Joda's Interval throws IllegalArgumentException when the end lies before the start, so
        // reversed dates fail here.
        Interval zeitraum = new Interval(von, bis);
        long benutzerId = params.mandatoryLong("user_id");
        Parameter parameter = Parameter.valueOf(params.mandatoryString("parameter"));
        WasserstandBezugshuf6he wasserstandBezugshöhe = WasserstandBezugshuf6he.NHNIfTrue(params.optionalBoolean("nhn"));
        Listenprodukt listenprodukt = Listenprodukt.fromKey(params.mandatoryString("product"));
        Trennzeichen trennzeichen = trennzeichen(params);


        // HandUndSystemwerte is the only view built without the reference height, so the "nhn"
        // flag has no effect for this product.
        if (listenprodukt == Listenprodukt.handUndSystemwerte) {
            return new HandUndSystemwerte(datenRepository, messstellenNummern, zeitraum, parameter, benutzerId, trennzeichen);
        } else if (listenprodukt == Listenprodukt.weitereGanglinie) {
            // "temp_series" is read only for this product, so it is required here although
            // mandatoryParams does not list it.
            String ganglinienName = params.mandatoryString("temp_series");
            return new WeitereGanglinie(datenRepository, messstellenNummern, zeitraum, parameter, benutzerId, ganglinienName, trennzeichen, wasserstandBezugshöhe);
        } else {
            // Any other product key lands here; "with_pre" is optional and is handed to Liste with
            // the product itself.
            boolean mitVorgängern = params.optionalBoolean("with_pre");
            return new Liste(datenRepository, messstellenNummern, zeitraum, parameter, benutzerId, listenprodukt, mitVorgängern, trennzeichen, wasserstandBezugshöhe);
        }

    }

}
