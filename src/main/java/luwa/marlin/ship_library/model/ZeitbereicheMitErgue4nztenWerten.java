/*
 * Decides whether a day holds edited values, given edited time ranges that each carry an edit date
 * and a type. The constructor copies the ranges and sorts them newest edit first. isEdited clips
 * every range touching the day to that day and walks the clipped ranges in that order. Ranges
 * taken over from redundancy go into a merged interval set, and the day counts as edited as soon
 * as another kind of edit is not fully covered by redundancy ranges met before it.
 */
package luwa.marlin.ship_library.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.joda.time.base.AbstractInterval;

public class ZeitbereicheMitErgue4nztenWerten {
    private final List<BearbeiteterZeitbereich> sortedRanges;

    public ZeitbereicheMitErgue4nztenWerten(List<BearbeiteterZeitbereich> ranges) {
        sortedRanges = new ArrayList<>(ranges);
        sortedRanges.sort(new MostRecentlyEditedFirst());
    }

    public List<BearbeiteterZeitbereich> ranges() {
        return sortedRanges;
    }

    /**
     * Example: a redundancy range 09:00–13:00 edited later and a plain edit 10:00–12:00 edited
     * earlier give false, because the plain edit lies inside the range collected first. Swap the
     * edit dates and the plain edit comes first, uncovered, giving true. A day with no touching
     * ranges gives false.
     */
    public boolean isEdited(Interval day) {
        MergedIntervals moreRecentRedundancyOriginIntervals = new MergedIntervals();

        for (BearbeiteterZeitbereich edit : sortedEditRangesFor(day)) {
            if (edit.istÜbernommenAusRedundanz()) {
                moreRecentRedundancyOriginIntervals.addAndMerge(edit.zeitbereich());
            } else {
                if (!edit.isCompletelyCoveredByAnyOf(moreRecentRedundancyOriginIntervals)) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean ergänzterWertAnTag(DateTime timestamp) {
        return isEdited(dayIntervalFor(timestamp));
    }

    /**
     * Starts at midnight in the timestamp's own zone and ends at 23:59:59.999 of the day that
     * midnight falls on at UTC+01:00. For a UTC timestamp, 00:00 UTC is 01:00 at +01:00, so the
     * day runs to 22:59:59.999 UTC.
     */
    private static Interval dayIntervalFor(DateTime timestamp) {
        DateTime dayStart = timestamp.withMillisOfDay(0);
        DateTime dayEnd = new DateTime(dayStart, DateTimeZone.forOffsetHours(1)).withTime(23, 59, 59,
                999);
        return new Interval(dayStart, dayEnd);
    }

    private Iterable<BearbeiteterZeitbereich> sortedEditRangesFor(Interval day) {
        List<BearbeiteterZeitbereich> result = new ArrayList<>();
        for (BearbeiteterZeitbereich range : sortedRanges) {
            if (overlap(day, range)) {
                Interval interval = day.overlap(range.zeitbereich());
                result.add(new BearbeiteterZeitbereich(interval, range.bearbeitungsdatum(), range.typ()));
            }
        }
        return result;
    }

    /**
     * overlaps() misses a zero-length edit lying exactly on the day's start or end instant, so
     * abuts() admits those.
     */
    private static boolean overlap(Interval day, BearbeiteterZeitbereich range) {
        Interval editedInterval = range.zeitbereich();
        return editedInterval.overlaps(day) || editedInterval.toDurationMillis() == 0
                && editedInterval.abuts(day);
    }

    /**
     * The constructor re-sorts the joined list. List.sort is stable, so ranges with equal edit
     * dates keep this instance's ranges ahead of the other's.
     */
    public ZeitbereicheMitErgue4nztenWerten combinedWith(
            ZeitbereicheMitErgue4nztenWerten moreEditedRanges) {
        List<BearbeiteterZeitbereich> combined = new ArrayList<>();
        combined.addAll(this.ranges());
        combined.addAll(moreEditedRanges.ranges());
        return new ZeitbereicheMitErgue4nztenWerten(combined);
    }

    private static class MostRecentlyEditedFirst implements Comparator<BearbeiteterZeitbereich> {
        @Override
        public int compare(BearbeiteterZeitbereich a, BearbeiteterZeitbereich b) {
            return b.bearbeitungsdatum().compareTo(a.bearbeitungsdatum());
        }
    }

    private static class MergedIntervals implements Iterable<Interval> {
        private List<Interval> intervals = new ArrayList<>();

        public MergedIntervals() {
        }

        public void addAndMerge(Interval newInterval) {
            intervals.add(newInterval);
            intervals = merge(intervals);
        }

        @Override
        public Iterator<Interval> iterator() {
            return intervals.iterator();
        }

        /**
         * Sorts by start and sweeps once. A range starting after the top's end opens a new entry,
         * one reaching past it stretches the top, and one inside it is dropped. Touching ranges
         * merge, since isBefore is false on equal instants. Example: 08–10, 09–12 and 12–13 become
         * 08–13.
         */
        private static List<Interval> merge(List<Interval> intervals) {
            Stack<Interval> stack = new Stack<>();

            if (intervals.isEmpty()) {
                return new ArrayList<>();
            }

            intervals.sort(Comparator.comparing(AbstractInterval::getStart));

            stack.push(intervals.get(0));

            for (int i = 1; i < intervals.size(); i++) {
                Interval top = stack.peek();
                Interval current = intervals.get(i);

                if (top.getEnd().isBefore(current.getStart())) {
                    stack.push(current);
                } else if (top.getEnd().isBefore(current.getEnd())) {
                    top = new Interval(top.getStart(), current.getEnd());
                    stack.pop();
                    stack.push(top);
                }
            }

            return stack;
        }
    }
}
