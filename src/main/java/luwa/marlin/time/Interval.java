/*
 * Half-open time range used for contains: a moment counts from start inclusive up to end
 * exclusive, and a null end accepts every moment at or after start.
 */
package luwa.marlin.time;

import java.time.ZonedDateTime;

/**
 * Halboffenes Zeitintervall [start, end) über ZonedDateTime; ein offenes Ende ist null.
 */
public final class Interval {
    private final ZonedDateTime start;
    private final ZonedDateTime end;

    public Interval(ZonedDateTime start, ZonedDateTime end) {
        this.start = start;
        this.end = end;
    }

    public ZonedDateTime getStart() {
        return start;
    }

    public ZonedDateTime getEnd() {
        return end;
    }

    public boolean contains(ZonedDateTime instant) {
        return !instant.isBefore(start) && (end == null || instant.isBefore(end));
    }
}
