/*
 * Fixed GMT+1 zone, without daylight saving, as java.time and java.util types.
 */
package luwa.marlin.time;

import java.time.ZoneId;

public class TimeZone {
    public final static ZoneId timeZoneMEZ = ZoneId.of("GMT+1");
    public final static java.util.TimeZone calendarTimeZoneMEZ = java.util.TimeZone.getTimeZone(timeZoneMEZ);
}
