/*
 * Wraps one checked Joda interval. The DateTime constructor moves the end to 23:59:59.999 on the
 * date of bis, so a range given by days reaches the last millisecond of its final day. An instant
 * at that exact end is still outside, since Joda contains() excludes the end. Equality and hash
 * follow the wrapped interval.
 */
package luwa.marlin.ship_library.model.datenprufcfung;

import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class GeprufcfterZeitbereich {
    private final Interval zeitbereich;

    public GeprufcfterZeitbereich(DateTime von, DateTime bis) {
        this(new Interval(von, bis.withTime(23, 59, 59, 999)));
    }

    public GeprufcfterZeitbereich(Interval zeitbereich) {
        this.zeitbereich = zeitbereich;
    }

    public Interval zeitbereich() {
        return zeitbereich;
    }

    public boolean enthält(DateTime zeitpunkt) {
        return zeitbereich.contains(zeitpunkt);
    }

    @Override
    public String toString() {
        return zeitbereich().toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GeprufcfterZeitbereich that = (GeprufcfterZeitbereich) o;
        return Objects.equals(zeitbereich, that.zeitbereich);
    }

    @Override
    public int hashCode() {
        return Objects.hash(zeitbereich);
    }
}
