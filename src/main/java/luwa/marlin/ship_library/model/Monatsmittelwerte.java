/*
 * Turns daily means into one monthly mean per month of an interval, each stamped at the month's
 * first instant. Months whose daily data is incomplete get an entry without a value, and the
 * current month is omitted.
 */
package luwa.marlin.ship_library.model;

import java.util.ArrayList;
import java.util.List;

import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.model.year.YearMonth;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class Monatsmittelwerte {

    private final Tagesmittelwerte werte;
    private final Interval interval;

    public Monatsmittelwerte(Tagesmittelwerte werte, Interval interval) {
        this.werte = werte;
        this.interval = interval;
    }

    public List<TimestampedValue> values() {
        List<TimestampedValue> result = new ArrayList<>();
        for (YearMonth month : YearMonth.monateIn(interval)) {
            if (month.istAktuellerMonat())
                continue;
            DateTime zeitpunktImMonat = month.interval().getStart();
            if (werte.monatVollständig(month)) {
                double mittel = werte.werte().meaner(month).mean().value;
                result.add(new TimestampedValue(zeitpunktImMonat, mittel));
            } else {
                // The timestamp-only entry keeps the month's position in the result even though no
                // mean is reported.
                result.add(new TimestampedValue(zeitpunktImMonat));
            }
        }
        return result;
    }
}
