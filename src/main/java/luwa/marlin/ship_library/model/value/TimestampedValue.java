package luwa.marlin.ship_library.model.value;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.Optional;

import luwa.marlin.ship_library.model.DayOfYear;
import luwa.marlin.ship_library.model.year.Day;
import luwa.marlin.ship_library.util.Format;
import luwa.marlin.ship_library.util.UnzureichendeDatenlage;
import luwa.marlin.time.Interval;
import luwa.marlin.time.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Ein Wert mit Zeitpunkt; eine Lücke hat den Wert NaN. Die natürliche Ordnung vergleicht die Werte, nicht die Zeitpunkte.
 */
public class TimestampedValue implements Value, Comparable<TimestampedValue> {

    private static final DateTimeZone zeitzoneMEZ = DateTimeZone.forOffsetHours(1);

    /**
     * Zeitpunkt des Wertes, null bei Werten ohne Zeitbezug (z.B. Mittelwerte).
     */
    public final DateTime timestamp;

    /**
     * Der Wert, NaN bei einer Lücke.
     */
    public final double value;

    /**
     * Erzeugt eine Lücke.
     */
    public TimestampedValue(DateTime timestamp) {
        this(timestamp, Double.NaN);
    }

    public TimestampedValue(DateTime timestamp, double wert) {
        this.timestamp = timestamp;
        this.value = wert;
    }

    public TimestampedValue(ZonedDateTime zeitpunkt, double wert) {
        this(zonedDateTimeToJodaDateTime(zeitpunkt), wert);
    }

    /**
     * Liefert den Wert als Optional; null und Lücken ergeben ein leeres Optional.
     */
    public static Optional<TimestampedValue> toOptional(TimestampedValue wert) {
        return wert == null || wert.istLücke() ? Optional.empty() : Optional.of(wert);
    }

    public static ZonedDateTime jodaDateTimeToZonedDateTime(DateTime zeitpunkt) {
        if (zeitpunkt == null) {
            return null;
        }
        return Instant.ofEpochMilli(zeitpunkt.getMillis()).atZone(TimeZone.timeZoneMEZ);
    }

    public static DateTime zonedDateTimeToJodaDateTime(ZonedDateTime zeitpunkt) {
        if (zeitpunkt == null) {
            return null;
        }
        return new DateTime(zeitpunkt.toInstant().toEpochMilli(), zeitzoneMEZ);
    }

    public static Interval toZonedInterval(org.joda.time.Interval interval) {
        return new Interval(jodaDateTimeToZonedDateTime(interval.getStart()), jodaDateTimeToZonedDateTime(interval.getEnd()));
    }

    public DateTime timestamp() {
        return timestamp;
    }

    @Override
    public double wert() {
        if (istLücke()) {
            throw new UnzureichendeDatenlage(timestamp == null
                    ? "Es fehlt ein Wert."
                    : "Es fehlt ein Wert am " + Format.formatFullDayAndTime(timestamp) + ".");
        }
        return value;
    }

    @Override
    public boolean istLücke() {
        return Double.isNaN(value);
    }

    public Optional<Double> vielleichtWert() {
        return istLücke() ? Optional.empty() : Optional.of(value);
    }

    public Optional<ZonedDateTime> zeitpunkt() {
        return Optional.ofNullable(jodaDateTimeToZonedDateTime(timestamp));
    }

    /**
     * Liefert diesen Wert als Optional, auch wenn er eine Lücke ist.
     */
    public Optional<TimestampedValue> asOptional() {
        return Optional.of(this);
    }

    public boolean onSameDayOfYearAs(Day day) {
        if (timestamp == null) {
            return false;
        }
        return new DayOfYear(timestamp.withZone(zeitzoneMEZ)).equals(new DayOfYear(day.dateTime().withZone(zeitzoneMEZ)));
    }

    /**
     * Vergleicht nach dem Wert; Lücken (NaN) gelten als größer als jeder Wert und werfen keinen Fehler.
     */
    @Override
    public int compareTo(TimestampedValue other) {
        return Double.compare(value, other.value);
    }

    /**
     * Liefert einen Wert derselben Klasse mit gleichem Zeitpunkt und dem gegebenen Wert (leer oder null = Lücke).
     */
    TimestampedValue mitWert(Optional<Double> wert) {
        return new TimestampedValue(timestamp, alsZahl(wert));
    }

    static double alsZahl(Optional<Double> wert) {
        return wert == null ? Double.NaN : wert.orElse(Double.NaN);
    }
}
