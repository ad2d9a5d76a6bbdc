/*
 * Date tick unit that steps by whole months on JFreeChart axes and labels each tick as a two-digit
 * month and a four-digit year.
 */
package luwa.marlin.ship_library.view.pdf.helpers;

import java.util.Date;

import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.DateTickUnitType;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MonthlyTicks extends DateTickUnit {
    private static final long serialVersionUID = 4548078527209702675L;
    private static final DateTimeFormatter monthFormat = DateTimeFormat.forPattern("MM.yyyy");

    public MonthlyTicks() {
        // The default step is one month; the package-private constructor allows larger multiples.
        this(1);
    }

    MonthlyTicks(final int multiple) {
        super(DateTickUnitType.MONTH, multiple);
    }

    /**
     * The offset stays UTC+1 all year, so no daylight-saving shift applies. A tick at midnight UTC
     * on a month's first day falls at 01:00 and keeps that month, and fractional milliseconds are
     * truncated by the long cast.
     */
    @Override
    public String valueToString(final double ms) {
        // Labels use the German time frame with the fixed CET offset (UTC+1)
        return monthFormat.print(new DateTime((long)ms, DateTimeZone.forOffsetHours(1)));
    }

    /**
     * Routes Date labels through valueToString so both paths print the same.
     */
    @Override
    public String dateToString(final Date date) {
        return valueToString(date.getTime());
    }
}
