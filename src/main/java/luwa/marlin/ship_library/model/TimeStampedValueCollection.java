/*
 * Stores timestamped values in insertion order and builds per-month indexes on every add: buckets
 * of values by YearMonth, plus a MaxFinder, MinFinder and Meaner for each month, all sharing one
 * comparator. Each value is first passed through the NHN transformation, so the list and all
 * indexes hold the transformed value. Month completeness is computed lazily and cached, and every
 * add invalidates the cache. Day, month, year and Abflussjahr series queries read the buckets,
 * while minimum, maximum and mean queries read the per-month finders.
 */
package luwa.marlin.ship_library.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import luwa.marlin.ship_library.model.value.NHNTransformationOfTimestampedValues;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.model.year.Abflussjahr;
import luwa.marlin.ship_library.model.year.Abflussjahresreihe;
import luwa.marlin.ship_library.model.year.Ausfalljahre;
import luwa.marlin.ship_library.model.year.Day;
import luwa.marlin.ship_library.model.year.Year;
import luwa.marlin.ship_library.model.year.YearMonth;
import luwa.marlin.ship_library.util.Buckets;
import luwa.marlin.ship_library.util.math.MaxFinder;
import luwa.marlin.ship_library.util.math.Meaner;
import luwa.marlin.ship_library.util.math.MinFinder;

public class TimeStampedValueCollection<T extends TimestampedValue> {

    /**
     * Insertion order; values() hands out this live list.
     */
    private final List<T> werte;

    private final Buckets<YearMonth, T> yearMonthBuckets;

    /**
     * This map and the two maps below are filled lazily by maxFinder, minFinder and meaner, which
     * also create entries for months that a query touches without data.
     */
    private final Map<YearMonth, MaxFinder<T>> monthMaxFinders;

    private final Map<YearMonth, MinFinder<T>> monthMinFinders;

    private final Map<YearMonth, Meaner<T>> monthMeaners;

    /**
     * Cache of completeness results, valid only while vollständigkeitGiltNichtMehr is false.
     */
    private final Map<YearMonth, Boolean> monatVollständig;

    private final NHNTransformationOfTimestampedValues transformOnAdd;

    /**
     * True initially and after every add; the next monatVollständig call then clears the cache.
     */
    private boolean vollständigkeitGiltNichtMehr;

    private final Comparator<T> comparator;

    public TimeStampedValueCollection() {
        this(TimestampedValue::compareTo);
    }

    public TimeStampedValueCollection(NHNTransformationOfTimestampedValues transformOnAdd) {
        this(TimestampedValue::compareTo, transformOnAdd);
    }

    public TimeStampedValueCollection<T> CopyWithSameComparator() {
        // The copy starts empty and uses the no-op transformation.
        return new TimeStampedValueCollection<>(comparator);
    }

    public TimeStampedValueCollection(Comparator<T> comparator) {
        this(comparator, NHNTransformationOfTimestampedValues.doNothing());
    }

    public TimeStampedValueCollection(Comparator<T> comparator, NHNTransformationOfTimestampedValues transformOnAdd) {
        this.comparator = comparator;
        this.transformOnAdd = transformOnAdd;
        werte = new ArrayList<>();
        yearMonthBuckets = new Buckets<>();
        monatVollständig = new HashMap<>();
        vollständigkeitGiltNichtMehr = true;
        monthMaxFinders = new HashMap<>();
        monthMinFinders = new HashMap<>();
        monthMeaners = new HashMap<>();
    }

    public Comparator<Double> werteVergleich(Function<Double, T> inklusion) {
        // Compares two doubles by lifting each into T and applying the collection's comparator.
        return (x, y) -> comparator.compare(inklusion.apply(x), inklusion.apply(y));
    }

    public void add(T value) {
        // The cache is marked stale before any index changes.
        vollständigkeitGiltNichtMehr = true;
        T transformedValue = transformOnAdd.forValue(value);
        werte.add(transformedValue);
        // The month key comes from the transformed timestamp.
        YearMonth month = new YearMonth(transformedValue.timestamp());
        yearMonthBuckets.add(month, transformedValue);
        maxFinder(month).add(transformedValue);
        minFinder(month).add(transformedValue);
        meaner(month).add(transformedValue);
    }

    public List<T> values() {
        return werte;
    }

    /**
     * Liefert eine Map von jedem gefundenen Monat auf das Maximum in diesem Monat.
     */
    public SortedMap<YearMonth, Optional<T>> monthMax() {
        SortedMap<YearMonth, Optional<T>> monthMaxs = new TreeMap<>();
        // HashMap order is arbitrary; the TreeMap sorts the months.
        for (YearMonth month : monthMaxFinders.keySet()) {
            Optional<T> max = monthMaxFinders.get(month).max();
            monthMaxs.put(month, max);
        }
        return monthMaxs;
    }

    /**
     * Liefert die Minima über alle übergebenen Monate.
     *
     * @param monate Monate
     * @return Minima
     */
    public List<T> minimaDerMonate(Stream<YearMonth> monate) {
        // The minima of each month's finder are merged into a fresh finder with the same
        // comparator.
        MinFinder<T> minimaAllerMonate = new MinFinder<>(comparator);
        monate
                .map(month -> minFinder(month).minima())
                .forEach(minimaAllerMonate::addAll);
        return minimaAllerMonate.minima();
    }

    /**
     * Liefert die Werte des Jahres als Zahlen, aufsteigend nach dem Comparator sortiert.
     *
     * @param year Jahr
     * @return Werte in aufsteigender Reihenfolge
     */
    public List<Double> ascendingValuesAsDoubles(Year year) {
        // desJahres returns a new list, so sorting it leaves the buckets untouched.
        List<T> valuesAsTagesmittelwerte = desJahres(year);
        valuesAsTagesmittelwerte.sort(comparator);
        return valuesAsTagesmittelwerte.stream().map(TimestampedValue::wert).collect(Collectors.toList());
    }

    /**
     * Liefert den Wert für den Tag des Monats.
     *
     * @param month YearMonth
     * @param day   Tag des Monats
     * @return Wert, oder null wenn keiner vorhanden ist
     */
    public T werteFür(YearMonth month, int day) {
        // Matches on the timestamp's day of month; returns the first match in bucket order, or
        // null.
        return ofMonth(month).stream().filter(wert -> wert.timestamp().getDayOfMonth() == day).findFirst().orElse(null);
    }

    public List<T> ofMonth(YearMonth month) {
        return werteFürMonat(month).collect(Collectors.toList());
    }

    public boolean monatVollständig(YearMonth monat) {
        // The first call after an add discards all cached results.
        if (vollständigkeitGiltNichtMehr) {
            monatVollständig.clear();
            vollständigkeitGiltNichtMehr = false;
        }
        Boolean savedValue = monatVollständig.get(monat);
        if (savedValue == null) {
            boolean istVollständig = prüfeVollständigkeit(monat);
            monatVollständig.put(monat, istVollständig);
            return istVollständig;
        }
        return savedValue;
    }

    private boolean prüfeVollständigkeit(YearMonth monat) {
        List<T> werteFürMonat = yearMonthBuckets.get(monat);
        // For example, in a 30-day month where every day has a real value but one day also has an
        // extra gap entry, there are 31 values instead of 30, so the month counts as incomplete.
        if (!thereIsAValueForEachDayOf(monat, werteFürMonat)) {
            return false;
        }
        // Together with the check above, this means a complete month holds exactly one non-gap
        // value per day.
        return numberOf(monat.days()) == werteFürMonat.size();
    }

    private boolean thereIsAValueForEachDayOf(YearMonth month, List<T> werteFürMonat) {
        Stream<Day> days = StreamSupport.stream(month.days().spliterator(), false);
        // Scans the month's values once for each day.
        return days.allMatch(day -> werteFürMonat.stream().anyMatch(wert -> wert.onSameDayOfYearAs(day) && !wert.istLücke()));
    }

    private int numberOf(Iterable<Day> days) {
        int count = 0;
        // Iterable exposes no size, so the days are counted one by one.
        for (Day ignored : days) {
            count++;
        }
        return count;
    }

    public Stream<T> werteFürMonatFallsVollständig(YearMonth month) {
        if (monatVollständig(month)) {
            return yearMonthBuckets.get(month).stream();
        }
        return Stream.empty();
    }

    public MaxFinder<T> maxFinder(YearMonth month) {
        // A lookup also registers a new empty finder, so this getter changes the map.
        MaxFinder<T> maxFinder = monthMaxFinders.get(month);
        if (null == maxFinder) {
            maxFinder = new MaxFinder<>(comparator);
            monthMaxFinders.put(month, maxFinder);
        }
        return maxFinder;
    }

    public MinFinder<T> minFinder(YearMonth month) {
        MinFinder<T> minFinder = monthMinFinders.get(month);
        if (null == minFinder) {
            minFinder = new MinFinder<>(comparator);
            monthMinFinders.put(month, minFinder);
        }
        return minFinder;
    }

    public Meaner<T> meaner(YearMonth month) {
        Meaner<T> meaner = monthMeaners.get(month);
        if (null == meaner) {
            meaner = new Meaner<>();
            monthMeaners.put(month, meaner);
        }
        return meaner;
    }

    public Stream<T> werteFürMonate(Stream<YearMonth> months) {
        return months.flatMap(month -> yearMonthBuckets.get(month).stream());
    }

    public Stream<T> werteFürMonat(YearMonth month) {
        return yearMonthBuckets.get(month).stream();
    }

    public List<T> desMonats(YearMonth yearMonth) {
        return yearMonthBuckets.get(yearMonth);
    }

    public List<T> desJahres(Year year) {
        // Builds a new list from each month of the year, in the year's month order.
        List<T> result = new ArrayList<>();
        for (YearMonth month : year) {
            result.addAll(ofMonth(month));
        }
        return result;
    }

    public Optional<T> desTages(Day day) {
        T result = werteFür(day.yearMonth(), day.day());
        if (result != null)
            return Optional.of(result);
        return Optional.empty();
    }

    public boolean jahresreiheVollständig(Abflussjahresreihe yearsRange, Ausfalljahre ausfalljahre) {
        // Ausfalljahre are skipped, and each remaining year needs all of its months complete. An
        // empty series, or one made only of Ausfalljahre, yields true.
        return StreamSupport.stream(yearsRange.spliterator(), false)
                .filter(abflussjahr -> !ausfalljahre.contain(abflussjahr))
                .allMatch(abflussjahr ->
                        abflussjahr.monate().get()
                        .allMatch(this::monatVollständig));
    }

    public Abflussjahr firstAbflussjahr() {
        // The TreeSet puts the earliest month first; on an empty collection first() throws
        // NoSuchElementException.
        return new TreeSet<>(yearMonthBuckets.keys()).first().abflussjahr();
    }

    public Wertebereich Wertebereich() {

        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;

        for (T wert : werte) {
            // Gaps do not take part in the range.
            if (wert.istLücke()) continue;
            double alsZahl = wert.wert();
            if (alsZahl < min) min = alsZahl;
            if (alsZahl > max) max = alsZahl;
        }

        // For values 2.5, a gap and 4.0 the result is min 2.5, max 4.0, flag true; if all values
        // are gaps the flag is false.
        return new Wertebereich(min, max, min != Double.MAX_VALUE && max != -Double.MAX_VALUE);
    }
}
