package luwa.marlin.ship_library.model.year;

import org.joda.time.DateTime;

/**
 * Ein Kalendertag (Tag des Monats 1–31) in MEZ.
 */
public record Day(YearMonth yearMonth, int day) {

    public Day {
        if (day < 1 || day > yearMonth.lastDayOfMonth()) {
            throw new IllegalArgumentException("Ungültiger Tag " + day + " im Monat " + yearMonth);
        }
    }

    /**
     * Der Tag, in den der Zeitpunkt in MEZ fällt.
     */
    public Day(DateTime zeitpunkt) {
        this(new YearMonth(zeitpunkt), zeitpunkt.withZone(YearMonth.zeitzoneMEZ).getDayOfMonth());
    }

    /**
     * Der folgende Tag.
     */
    public Day successor() {
        if (day < yearMonth.lastDayOfMonth()) {
            return new Day(yearMonth, day + 1);
        }
        return new Day(yearMonth.nachfolger(), 1);
    }

    public boolean isBefore(Day other) {
        int vergleichMonat = yearMonth.compareTo(other.yearMonth);
        return vergleichMonat < 0 || (vergleichMonat == 0 && day < other.day);
    }

    /**
     * Beginn des Tages (0 Uhr MEZ).
     */
    public DateTime dateTime() {
        return yearMonth.interval().getStart().plusDays(day - 1);
    }
}
