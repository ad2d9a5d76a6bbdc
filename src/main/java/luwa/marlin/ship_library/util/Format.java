package luwa.marlin.ship_library.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Locale;

import luwa.marlin.time.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Formatierung von Datum, Uhrzeit und Zahlen für die Ausgaben (MEZ ohne Sommerzeit, deutsches Zahlenformat).
 */
public final class Format {

    private static final DateTimeZone zeitzoneMEZ = DateTimeZone.forOffsetHours(1);
    private static final DateTimeFormatter tag = DateTimeFormat.forPattern("dd.MM.yyyy").withZone(zeitzoneMEZ);
    private static final DateTimeFormatter kurzerTag = DateTimeFormat.forPattern("dd.MM.").withZone(zeitzoneMEZ);
    private static final DateTimeFormatter tagUndUhrzeit = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm").withZone(zeitzoneMEZ);
    private static final DateTimeFormatter uhrzeit = DateTimeFormat.forPattern("HH:mm").withZone(zeitzoneMEZ);
    private static final java.time.format.DateTimeFormatter zonedTag =
            java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy").withZone(TimeZone.timeZoneMEZ);
    private static final java.time.format.DateTimeFormatter zonedTagUndUhrzeit =
            java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").withZone(TimeZone.timeZoneMEZ);
    private static final String[] wochentage = {"Mo", "Di", "Mi", "Do", "Fr", "Sa", "So"};

    private Format() {
    }

    /**
     * Wiederholt s count-mal; bei count <= 0 ergibt sich "".
     */
    public static String repeat(String s, int count) {
        return count <= 0 ? "" : s.repeat(count);
    }

    public static String join(List<String> parts, String separator) {
        return String.join(separator, parts);
    }

    /**
     * dd.MM.yyyy; null ergibt "".
     */
    public static String formatDay(DateTime zeitpunkt) {
        return print(tag, zeitpunkt);
    }

    /**
     * dd.MM.yyyy; null ergibt "".
     */
    public static String formatDay(ZonedDateTime zeitpunkt) {
        return zeitpunkt == null ? "" : zonedTag.format(zeitpunkt);
    }

    /**
     * dd.MM.; null ergibt "".
     */
    public static String formatShortDay(DateTime zeitpunkt) {
        return print(kurzerTag, zeitpunkt);
    }

    /**
     * Abgekürzter deutscher Wochentag (Mo, Di, ...); null ergibt "".
     */
    public static String formatWeekday(DateTime zeitpunkt) {
        return zeitpunkt == null ? "" : wochentage[zeitpunkt.withZone(zeitzoneMEZ).getDayOfWeek() - 1];
    }

    /**
     * dd.MM.yyyy HH:mm; null ergibt "".
     */
    public static String formatFullDayAndTime(DateTime zeitpunkt) {
        return print(tagUndUhrzeit, zeitpunkt);
    }

    /**
     * dd.MM.yyyy HH:mm; null ergibt "".
     */
    public static String formatFullDayAndTime(ZonedDateTime zeitpunkt) {
        return zeitpunkt == null ? "" : zonedTagUndUhrzeit.format(zeitpunkt);
    }

    /**
     * HH:mm; null ergibt "".
     */
    public static String formatTime(DateTime zeitpunkt) {
        return print(uhrzeit, zeitpunkt);
    }

    public static String formatNumber(double zahl) {
        return decimalFormatFor("0.##").format(zahl);
    }

    public static String formatDrainageBasinSize(double flächeInQuadratkilometer) {
        return decimalFormatFor("0.##").format(flächeInQuadratkilometer);
    }

    /**
     * Pegelnullpunkt in m, mit zwei Nachkommastellen wie in Pegelnullpunkt.darstellung().
     */
    public static String formatZeroPoint(double nullpunktInMeter) {
        return decimalFormatFor("0.00").format(nullpunktInMeter);
    }

    public static String nullSafeString(String text) {
        return text == null ? "" : text;
    }

    /**
     * Wie nullSafeString, ersetzt zusätzlich jedes doppelte Leerzeichen durch ein einfaches.
     */
    public static String nullSafeStringWittHalfedDoubleSpaces(String text) {
        return nullSafeString(text).replace("  ", " ");
    }

    /**
     * DecimalFormat mit deutschem Dezimalkomma für das gegebene Muster.
     */
    public static DecimalFormat decimalFormatFor(String pattern) {
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.GERMANY);
        format.applyPattern(pattern);
        return format;
    }

    // Joda druckt bei null die aktuelle Zeit, daher hier abfangen.
    private static String print(DateTimeFormatter formatter, DateTime zeitpunkt) {
        return zeitpunkt == null ? "" : formatter.print(zeitpunkt);
    }
}
