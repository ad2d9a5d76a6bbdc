/*
 * Holds peak values in a collection built with an NHN transformation and answers ranking and
 * lookup questions over them. It can return the highest peaks overall or within a range of years,
 * the peak of a given day, and the n-th peak of a month in time order. The constructors without a
 * transformation pass a no-op one, so every value takes the same add path.
 */
package luwa.marlin.ship_library.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import luwa.marlin.ship_library.model.value.NHNTransformationOfTimestampedValues;
import luwa.marlin.ship_library.model.value.Scheitelwert;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.model.year.Day;
import luwa.marlin.ship_library.model.year.Year;
import luwa.marlin.ship_library.model.year.YearMonth;
import luwa.marlin.ship_library.model.year.YearsRange;

public class Scheitelwerte {

    /**
     * Fixed cap for extremwerteH; globalExtremesHW takes its limit as a parameter instead.
     */
    private static final int extremesTopN = 10;

    private final TimeStampedValueCollection<Scheitelwert> werte;

    public Scheitelwerte() {
        this(NHNTransformationOfTimestampedValues.doNothing());
    }

    public Scheitelwerte(NHNTransformationOfTimestampedValues nhnTransformation) {
        this(new ArrayList<>(), nhnTransformation);
    }

    public Scheitelwerte(List<Scheitelwert> values) {
        this(values, NHNTransformationOfTimestampedValues.doNothing());
    }

    public Scheitelwerte(List<Scheitelwert> values, NHNTransformationOfTimestampedValues nhnTransformation) {
        werte = new TimeStampedValueCollection<>(nhnTransformation);
        // Values are added one at a time, the same way a later add call would add them.
        values.forEach(werte::add);
    }

    private TimeStampedValueCollection<Scheitelwert> werte() {
        return werte;
    }

    public void add(Scheitelwert value) {
        werte().add(value);
    }

    public List<Scheitelwert> values() {
        return werte().values();
    }

    public List<Scheitelwert> globalExtremesHW(int topN) {
        // Gaps are dropped before ranking. reverseOrder relies on the natural ordering of
        // Scheitelwert, so the greatest come first.
        List<Scheitelwert> sorted = werte().values().stream()
            .filter(wert -> !wert.istLücke())
            .sorted(Collections.reverseOrder())
            .collect(Collectors.toList());
        int toIndex = Math.min(topN, sorted.size());
        // A topN larger than the list returns every remaining peak. The result is a subList view
        // of the sorted list.
        return sorted.subList(0, toIndex);
    }

    public List<Scheitelwert> extremwerteH(YearsRange<? extends Year> range) {
        List<Scheitelwert> sorted = new ArrayList<>();
        for (Scheitelwert value : werte().values()) {
            // Peaks outside the range's interval and gaps are removed before the top ten are cut.
            if (range.interval().contains(value.timestamp()) && !value.istLücke())
                sorted.add(value);
        }
        sorted.sort(Collections.reverseOrder());
        int toIndex = Math.min(extremesTopN, sorted.size());
        return sorted.subList(0, toIndex);
    }

    public Optional<Scheitelwert> ofDay(Day day) {
        for (Scheitelwert peak : werte().values()) {
            // Returns the first match in collection order; further peaks on the same day are not
            // reported.
            if (day.equals(new Day(peak.timestamp())))
                return Optional.of(peak);
        }
        return Optional.empty();
    }

    public Scheitelwert nthInMonth(int peakNo, YearMonth month) {
        List<Scheitelwert> inMonth = new ArrayList<>();
        for (Scheitelwert peak : werte().values()) {
            // Unlike the ranking methods, gaps are kept here and can occupy a position.
            if (month.contains(peak.timestamp()))
                inMonth.add(peak);
        }
        List<Scheitelwert> sortedByTimestamp = new ArrayList<>(inMonth);
        sortedByTimestamp.sort(Comparator.comparing(TimestampedValue::timestamp));
        // peakNo is zero-based, so 0 is the month's earliest peak. A number past the last peak
        // gives null.
        if (peakNo >= sortedByTimestamp.size())
            return null;
        return sortedByTimestamp.get(peakNo);
    }

    public void addAll(Scheitelwerte scheitelwerte) {
        // Peaks are appended one by one with no duplicate check.
        for (Scheitelwert v : scheitelwerte.values()) {
            werte().add(v);
        }
    }
}
