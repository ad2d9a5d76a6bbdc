package luwa.marlin.ship_library.model.year;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;

/**
 * Ein Kalendermonat; Grenzen in MEZ (UTC+1, ohne Sommerzeit), Monat 1–12.
 */
public record YearMonth(int year, int month) implements Comparable<YearMonth> {

    /**
     * This is a fixed +1 offset with no daylight saving, so month boundaries never shift. For
     * example, 1 July 00:00 MEZ is 30 June 23:00 UTC.
     */
    static final DateTimeZone zeitzoneMEZ = DateTimeZone.forOffsetHours(1);

    private static final String[] kurznamen = {
            "Jan", "Feb", "Mar", "Apr", "Mai", "Jun", "Jul", "Aug", "Sep", "Okt", "Nov", "Dez"
    };

    public YearMonth {
        if (month < 1 || month > 12) {
            throw new IllegalArgumentException("Ungültiger Monat: " + month);
        }
    }

    /**
     * Der Monat, in den der Zeitpunkt in MEZ fällt.
     */
    public YearMonth(DateTime zeitpunkt) {
        // The instant is converted to MEZ before year and month are read. So 31 December 23:30 UTC
        // already counts as January of the next year.
        this(zeitpunkt.withZone(zeitzoneMEZ).getYear(), zeitpunkt.withZone(zeitzoneMEZ).getMonthOfYear());
    }

    /**
     * Alle Monate, die das Intervall überdecken, in zeitlicher Reihenfolge.
     */
    public static Iterable<YearMonth> monateIn(Interval interval) {
        List<YearMonth> monate = new ArrayList<>();
        // Starts at the month holding the interval start and keeps every month that begins before
        // the interval end. A month that begins exactly at the end is left out.
        for (YearMonth monat = new YearMonth(interval.getStart());
             monat.interval().getStart().isBefore(interval.getEnd());
             monat = monat.nachfolger()) {
            monate.add(monat);
        }
        return monate;
    }

    /**
     * Alle Monate von {@code von} bis einschließlich {@code bis}.
     */
    static List<YearMonth> monateVonBis(YearMonth von, YearMonth bis) {
        List<YearMonth> monate = new ArrayList<>();
        for (YearMonth monat = von; monat.compareTo(bis) <= 0; monat = monat.nachfolger()) {
            monate.add(monat);
        }
        return monate;
    }

    /**
     * Das Abflussjahr des Monats: November und Dezember gehören zum Abflussjahr des Folgejahres.
     */
    public Abflussjahr abflussjahr() {
        // For example, November 2019 belongs to Abflussjahr 2020, and October 2020 also belongs to
        // 2020.
        return new Abflussjahr(month >= 11 ? year + 1 : year);
    }

    /**
     * Alle Tage des Monats in zeitlicher Reihenfolge.
     */
    public Iterable<Day> days() {
        List<Day> tage = new ArrayList<>();
        int letzterTag = lastDayOfMonth();
        for (int tag = 1; tag <= letzterTag; tag++) {
            tage.add(new Day(this, tag));
        }
        return tage;
    }

    public boolean istAktuellerMonat() {
        return contains(DateTime.now(zeitzoneMEZ));
    }

    /**
     * Intervall vom Monatsersten 0 Uhr bis zum letzten Zeitpunkt des Monats (letzter Tag, 23:59:59,999 MEZ),
     * wie die Handler das Ende eines Zeitraums bilden.
     */
    public Interval interval() {
        DateTime anfang = new DateTime(year, month, 1, 0, 0, zeitzoneMEZ);
        // The end is the last millisecond of the month rather than the next month's start, the
        // same way handlers form the end of a period.
        return new Interval(anfang, anfang.plusMonths(1).minusMillis(1));
    }

    public boolean contains(DateTime zeitpunkt) {
        return new YearMonth(zeitpunkt).equals(this);
    }

    /**
     * Anzahl der Tage des Monats.
     */
    public int lastDayOfMonth() {
        // This is the maximum day of the month of the first day, for example 29 for February 2020.
        return interval().getStart().dayOfMonth().getMaximumValue();
    }

    /**
     * Der letzte Zeitpunkt des Monats (letzter Tag, 23:59:59,999 MEZ).
     */
    public DateTime endOfMonth() {
        return interval().getEnd();
    }

    /**
     * Deutsche Abkürzung des Monatsnamens, z.B. "Nov".
     */
    public String shortName() {
        // The constructor keeps month within 1–12, so the index is always 0–11.
        return kurznamen[month - 1];
    }

    YearMonth nachfolger() {
        // December wraps to January of the following year.
        return month == 12 ? new YearMonth(year + 1, 1) : new YearMonth(year, month + 1);
    }

    @Override
    public int compareTo(YearMonth other) {
        if (year != other.year) {
            return Integer.compare(year, other.year);
        }
        return Integer.compare(month, other.month);
    }

    @Override
    public String toString() {
        // Not zero-padded, for example "6/2020".
        return month + "/" + year;
    }
}
