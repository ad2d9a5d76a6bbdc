/*
 * Wraps a TimeStampedValueCollection of Tagesmittelwert and derives low values (NW), means (MW)
 * and sorted value lists over months, Abflussjahr halves, calendar years and year series. The
 * constructors fix a comparator, by default the natural order of TimestampedValue, and an NHN
 * transformation that is applied when a value is added. The comparator drives minima and
 * werteVergleich, while ascending and sortierteWerteImZeitraum sort by natural order. NW and MW
 * results combine the per-month MinFinder and Meaner objects the collection maintains. Year series
 * queries skip the years listed in Ausfalljahre.
 */
package luwa.marlin.ship_library.model;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import luwa.marlin.ship_library.model.value.NHNTransformationOfTimestampedValues;
import luwa.marlin.ship_library.model.value.Tagesmittelwert;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.model.year.Abflussjahr;
import luwa.marlin.ship_library.model.year.Abflussjahresreihe;
import luwa.marlin.ship_library.model.year.Ausfalljahre;
import luwa.marlin.ship_library.model.year.Day;
import luwa.marlin.ship_library.model.year.Year;
import luwa.marlin.ship_library.model.year.YearMonth;
import luwa.marlin.ship_library.model.year.YearsRange;
import luwa.marlin.ship_library.util.math.Meaner;

public class Tagesmittelwerte {

    private final TimeStampedValueCollection<Tagesmittelwert> werte;

    public Tagesmittelwerte() {
        // Natural order of TimestampedValue is the default comparator.
        this(TimestampedValue::compareTo);
    }

    public Tagesmittelwerte(NHNTransformationOfTimestampedValues transformation) {
        this(TimestampedValue::compareTo, transformation);
    }

    public Tagesmittelwerte(Comparator<Tagesmittelwert> comparator) {
        this(comparator, NHNTransformationOfTimestampedValues.doNothing());
    }

    public Tagesmittelwerte(Comparator<Tagesmittelwert> comparator, NHNTransformationOfTimestampedValues transformation) {
        this(new TimeStampedValueCollection<>(comparator, transformation));
    }

    /**
     * Private so that without() can pass in a prepared empty collection.
     */
    private Tagesmittelwerte(TimeStampedValueCollection<Tagesmittelwert> werte) {
        this.werte = werte;
    }

    public TimeStampedValueCollection<Tagesmittelwert> werte() {
        return werte;
    }

    public void add(Tagesmittelwert value) {
        werte().add(value);
    }

    public List<Tagesmittelwert> values() {
        return werte().values();
    }

    public Optional<Tagesmittelwert> ofDay(Day day) {
        return werte().desTages(day);
    }

    public List<Tagesmittelwert> ofMonth(YearMonth month) {
        return werte().ofMonth(month);
    }

    public List<Double> orderedAsDoubles(Year year) {
        return werte().ascendingValuesAsDoubles(year);
    }

    public Comparator<Double> werteVergleich() {

        // Every double is wrapped at the same fixed timestamp, so the comparator sees two values
        // that differ only in their number. A null double becomes an empty Optional.
        ZonedDateTime festerWillkürlicherZeitpunkt = ZonedDateTime.of(2010, 1, 1, 0, 0, 0, 0, ZoneId.of("GMT"));
        return werte.werteVergleich(x -> new Tagesmittelwert(festerWillkürlicherZeitpunkt, Optional.ofNullable(x)));
    }

    public List<Tagesmittelwert> ascending(YearsRange<? extends Year> years) {
        return values().stream()
                .filter(value -> {
                    // Gaps are dropped; the rest must lie in the range's interval and are sorted
                    // by natural order, not by the configured comparator.
                    if (value.istLücke()) return false;
                    return years.interval().contains(value.timestamp());
                })
                .sorted()
                .collect(Collectors.toList());
    }

    public Tagesmittelwert valueFor(YearMonth month, int day) {
        // Null when no value of that month falls on the given day of the month.
        return werte().werteFür(month, day);
    }

    /**
     * Liefert das Minimum im Winterhalbjahr des Abflussjahres.
     */
    public Tagesmittelwert yearWinterNW(Abflussjahr year) {
        return monthsNW_single(year.winter());
    }

    public Stream<? extends TimestampedValue> werteFürVollständigeMonate(Stream<YearMonth> months) {
        return months.flatMap(this::werteFürMonatFallsVollständig);
    }

    public Stream<? extends TimestampedValue> werteFürMonatFallsVollständig(YearMonth month) {
        return werte().werteFürMonatFallsVollständig(month);
    }

    /**
     * Liefert das Minimum im Sommerhalbjahr des Abflussjahres.
     */
    public Tagesmittelwert yearSummerNW(Abflussjahr year) {
        return monthsNW_single(year.summer());
    }

    /**
     * Die Minima über alle Monate des Jahres
     */
    public List<Tagesmittelwert> yearNW(Year year) {
        return monthsNW(year);
    }

    public Tagesmittelwert monthsNW_single(Iterable<YearMonth> months) {
        List<Tagesmittelwert> nws = monthsNW(months);
        // Null when no minimum exists; with ties only the first listed minimum is returned.
        if (nws.isEmpty()) return null;
        return nws.get(0);
    }

    public List<Tagesmittelwert> monthsNW(Iterable<YearMonth> months) {
        // The Iterable is turned into a sequential stream for the collection.
        return werte().minimaDerMonate(StreamSupport.stream(months.spliterator(), false));
    }

    /**
     * Liefert das MW im Winterhalbjahr des Abflussjahres.
     */
    public TimestampedValue yearWinterMW(Abflussjahr year) {
        return monthsMW(year.winter());
    }

    /**
     * Liefert das MW im Sommerhalbjahr des Abflussjahres.
     */
    public TimestampedValue yearSummerMW(Abflussjahr year) {
        return monthsMW(year.summer());
    }

    /**
     * Liefert das MW im Kalenderjahr.
     */
    public TimestampedValue yearMW(Year year) {
        return monthsMW(year);
    }

    public TimestampedValue mw(Abflussjahresreihe yearsRange) {
        return monthsMW(yearsRange.allMonths());
    }

    /**
     * Liefert das MW über die übergebenen Monate.
     */
    public TimestampedValue monthsMW(Iterable<YearMonth> months) {

        // Each month's Meaner is merged in; werte().meaner(month) creates and stores an empty one
        // for a month without data.
        Meaner<Tagesmittelwert> meaner = new Meaner<>();
        for (YearMonth month : months) {
            meaner.add(werte().meaner(month));
        }
        return meaner.mean();
    }

    public List<Double> sortierteWerteImZeitraum(Abflussjahresreihe yearsRange, Ausfalljahre ausfalljahre) {
        List<Double> sortierteMittlereWerte = new ArrayList<>();
        // For example, if the series spans three years and the middle one is an Ausfalljahr, only
        // the first and last years' values are collected.
        for (Abflussjahr jahr : yearsRange) {
            if (ausfalljahre.contain(jahr)) continue;
            List<Tagesmittelwert> werteImJahr = ofYear(jahr);
            sortierteMittlereWerte.addAll(werteImJahr.stream().map(TimestampedValue::wert).collect(Collectors.toList()));
        }
        // Sorted by Double natural order, independent of the comparator.
        Collections.sort(sortierteMittlereWerte);
        return sortierteMittlereWerte;
    }

    private List<Tagesmittelwert> ofYear(Year year) {
        // Collects the values month by month in the year's own month order.
        return werte().desJahres(year);
    }

    public boolean jahresreiheVollständig(Abflussjahresreihe yearsRange, Ausfalljahre ausfalljahre) {
        return werte().jahresreiheVollständig(yearsRange, ausfalljahre);
    }

    public Optional<Tagesmittelwert> desTages(Day day) {
        return werte().desTages(day);
    }

    public void addAll(Tagesmittelwerte tagesmittelwerte) {
        for (Tagesmittelwert v : tagesmittelwerte.values()) {
            // Each value passes through this instance's add and so through this instance's
            // transformation as well.
            add(v);
        }
    }

    /**
     * Liefert Tagesmittelwerte, die alle Werte enthalten, für die das bereitgestellte Prädikat den Wert false hat.
     *
     * @param tagesmittelwerte zu filternde Tagesmittelwerte
     * @param predicate        Prädikat, dass getestete Werte erfüllen müssen, damit sie nicht mehr im Endergebnis enthalten sind
     * @return Tagesmittelwerte
     */
    public static Tagesmittelwerte without(Tagesmittelwerte tagesmittelwerte, Predicate<Tagesmittelwert> predicate) {
        // The copy keeps the comparator but carries the no-op transformation, so the filtered
        // values are stored unchanged.
        Tagesmittelwerte result = new Tagesmittelwerte(tagesmittelwerte.werte.CopyWithSameComparator());
        tagesmittelwerte.values().stream()
                .filter(predicate.negate())
                .forEach(result::add);
        return result;
    }

    public Abflussjahr firstAbflussjahr() {
        // Abflussjahr of the earliest month that holds a value.
        return werte().firstAbflussjahr();
    }

    public boolean monatVollständig(YearMonth yearMonth) {
        return werte().monatVollständig(yearMonth);
    }
}
