/*
 * Holds Tageshuf6chstwert values in a TimeStampedValueCollection and answers maximum queries over
 * arbitrary months, the winter and summer halves of an Abflussjahr, or a calendar year. Each value
 * passes through the collection's NHN transformation on add, and the collection updates its
 * per-month max finders at the same time. monthsHW merges those per-month finders for the
 * requested months. Completeness checks, per-day lookups and the month-to-maximum map are passed
 * straight to the collection.
 */
package luwa.marlin.ship_library.model;

import java.util.List;
import java.util.Optional;
import java.util.SortedMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import luwa.marlin.ship_library.model.value.NHNTransformationOfTimestampedValues;
import luwa.marlin.ship_library.model.value.Tageshuf6chstwert;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.model.year.Abflussjahr;
import luwa.marlin.ship_library.model.year.Day;
import luwa.marlin.ship_library.model.year.Year;
import luwa.marlin.ship_library.model.year.YearMonth;
import luwa.marlin.ship_library.util.math.MaxFinder;

public class Tageshuf6chstwerte {

    /**
     * Owns every per-month index; adding through werte() directly has the same effect as add.
     */
    private final TimeStampedValueCollection<Tageshuf6chstwert> werte;

    public Tageshuf6chstwerte() {
        // The no-op transformation stores values exactly as given.
        this(NHNTransformationOfTimestampedValues.doNothing());
    }

    public Tageshuf6chstwerte(NHNTransformationOfTimestampedValues nhnTransformation) {
        werte = new TimeStampedValueCollection<>(nhnTransformation);
    }

    public TimeStampedValueCollection<Tageshuf6chstwert> werte() {
        return werte;
    }

    public void add(Tageshuf6chstwert value) {
        werte().add(value);
    }

    public List<Tageshuf6chstwert> values() {
        return werte().values();
    }

    public Stream<? extends TimestampedValue> werteFürMonatFallsVollständig(YearMonth month) {
        return werte().werteFürMonatFallsVollständig(month);
    }

    public Tageshuf6chstwert yearWinterHW(Abflussjahr jahr) {
        // Returns null, not an empty result, when the winter months yield no maximum.
        return monthsHW_single(jahr.winter());
    }

    public Tageshuf6chstwert yearSummerHW(Abflussjahr jahr) {
        return monthsHW_single(jahr.summer());
    }

    public List<Tageshuf6chstwert> yearHW(Year year) {
        return monthsHW(year);
    }

    /**
     * Das Maximum aller Monatsmaxima über die übergebenen Monate
     */
    private Tageshuf6chstwert monthsHW_single(Iterable<YearMonth> months) {
        List<Tageshuf6chstwert> hws = monthsHW(months);
        // Null when the merged finder reports no maxima; if several values tie, only the first
        // listed is returned.
        if (hws.isEmpty()) return null;
        return hws.get(0);
    }

    /**
     * Die Maxima über alle übergebenen Monate
     */
    public List<Tageshuf6chstwert> monthsHW(Iterable<YearMonth> months) {
        // werte.maxFinder(month) creates and registers an empty finder for a month without data,
        // so querying such months adds them to the keys seen by monatshöchstwerte.
        MaxFinder<Tageshuf6chstwert> maxFinder = new MaxFinder<>();
        for (YearMonth month : months) {
            maxFinder.add(werte.maxFinder(month));
        }
        return maxFinder.maxima();
    }

    /**
     * Liefert Tageshuf6chstwerte, die alle Werte enthalten, für die der Prädikat den Wert false hat.
     *
     * @param tageshöchstwerte zu filternende Tageshuf6chstwerte
     * @param predicate        Prädikat
     * @return Tageshuf6chstwerte
     */
    public static Tageshuf6chstwerte without(Tageshuf6chstwerte tageshöchstwerte, Predicate<Tageshuf6chstwert> predicate) {
        // The result uses the no-op transformation, so values already transformed in the source
        // are not transformed a second time.
        Tageshuf6chstwerte result = new Tageshuf6chstwerte();
        tageshöchstwerte.values().stream()
                .filter(predicate.negate())
                .forEach(result::add);
        return result;
    }

    public boolean monatVollständig(YearMonth monat) {
        return werte().monatVollständig(monat);
    }

    public Optional<Tageshuf6chstwert> desTages(Day tag) {
        return werte().desTages(tag);
    }

    public SortedMap<YearMonth, Optional<Tageshuf6chstwert>> monatshöchstwerte() {
        // Keys are sorted by YearMonth and include every month that has a max finder, including
        // ones created only by a query.
        return werte().monthMax();
    }
}
