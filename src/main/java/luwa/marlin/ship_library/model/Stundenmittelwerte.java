/*
 * Stores hourly means and updates running aggregates as each value arrives, so queries need no
 * pass over the data. Each value is grouped by day and fed, in the same step, to per-month minimum
 * and mean finders and a per-day maximum finder. Every value passes through the NHN transformation
 * first, and only the transformed value is stored and aggregated. The no-argument constructor uses
 * a no-op transformation.
 */
package luwa.marlin.ship_library.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import luwa.marlin.ship_library.model.value.NHNTransformationOfTimestampedValues;
import luwa.marlin.ship_library.model.value.Stundenmittelwert;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.model.year.Day;
import luwa.marlin.ship_library.model.year.YearMonth;
import luwa.marlin.ship_library.util.Buckets;
import luwa.marlin.ship_library.util.math.MaxFinder;
import luwa.marlin.ship_library.util.math.Meaner;
import luwa.marlin.ship_library.util.math.MinFinder;

public class Stundenmittelwerte {

    private final List<Stundenmittelwert> values;
    private final Buckets<Day, Stundenmittelwert> dayBuckets;
    private final Map<YearMonth, MinFinder<Stundenmittelwert>> monthMinFinders;
    private final Map<Day, MaxFinder<Stundenmittelwert>> dayMaxFinders;
    private final Map<YearMonth, Meaner<Stundenmittelwert>> monthMeaners;
    private final NHNTransformationOfTimestampedValues transformOnAdd;

    public Stundenmittelwerte() {
        this(NHNTransformationOfTimestampedValues.doNothing());
    }

    public Stundenmittelwerte(NHNTransformationOfTimestampedValues transformOnAdd) {
        this.transformOnAdd = transformOnAdd;
        values = new ArrayList<>();
        dayBuckets = new Buckets<>();
        dayMaxFinders = new HashMap<>();
        monthMinFinders = new HashMap<>();
        monthMeaners = new HashMap<>();
    }

    public void add(Stundenmittelwert stundenmittelwert) {
        // Transforming first makes the list, the day buckets and all finders see the same value.
        Stundenmittelwert transformedValue = transformOnAdd.forValue(stundenmittelwert);
        values.add(transformedValue);
        // The transformed timestamp picks the day bucket, and that day's month keys the minimum
        // and mean finders.
        Day day = new Day(transformedValue.timestamp());
        dayBuckets.add(day, transformedValue);
        minFinder(day.yearMonth()).add(transformedValue);
        meaner(day.yearMonth()).add(transformedValue);
        maxFinder(day).add(transformedValue);
    }

    public List<Stundenmittelwert> values() {
        // Returns the live internal list in insertion order.
        return values;
    }

    public List<Stundenmittelwert> ofDay(Day day) {
        return dayBuckets.get(day);
    }

    public Stundenmittelwert ofHour(Day day, int hour) {
        // Matches on the hour of the stored timestamp and returns the first such value in
        // insertion order, or null when none matches.
        return ofDay(day).stream()
            .filter(wert -> wert.timestamp().getHourOfDay()==hour)
            .findFirst()
            .orElse(null);
    }

    public TimestampedValue monthMW(YearMonth month) {
        // Asking for a month with no values creates and stores an empty meaner for it as a side
        // effect.
        return meaner(month).mean();
    }

    /**
     * Finders are created on first use and kept in the map, so later adds for the same key update
     * the same instance.
     */
    private MinFinder<Stundenmittelwert> minFinder(YearMonth month) {
        MinFinder<Stundenmittelwert> minFinder = monthMinFinders.get(month);
        if (null == minFinder) {
            minFinder = new MinFinder<>();
            monthMinFinders.put(month, minFinder);
        }
        return minFinder;
    }

    private Meaner<Stundenmittelwert> meaner(YearMonth month) {
        Meaner<Stundenmittelwert> meaner = monthMeaners.get(month);
        if (null == meaner) {
            meaner = new Meaner<>();
            monthMeaners.put(month, meaner);
        }
        return meaner;
    }

    /**
     * Same lazy creation as for months, keyed by day.
     */
    private MaxFinder<Stundenmittelwert> maxFinder(Day day) {
        MaxFinder<Stundenmittelwert> maxFinder = dayMaxFinders.get(day);
        if (null == maxFinder) {
            maxFinder = new MaxFinder<>();
            dayMaxFinders.put(day, maxFinder);
        }
        return maxFinder;
    }
}
