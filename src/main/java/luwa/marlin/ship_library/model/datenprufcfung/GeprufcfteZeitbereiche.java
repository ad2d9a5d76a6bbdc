/*
 * Holds checked time ranges that are merged at construction, and answers whether an interval or an
 * instant lies inside them. fasseZusammen sorts by start and joins overlapping or touching ranges,
 * so the interval check only needs one merged range to contain the whole query. The instant check
 * uses each range's start-inclusive, end-exclusive test.
 */
package luwa.marlin.ship_library.model.datenprufcfung;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class GeprufcfteZeitbereiche {
    private final List<GeprufcfterZeitbereich> zusammengefassteZeitbereiche;

    public GeprufcfteZeitbereiche() {
        this(Collections.emptyList());
    }

    public GeprufcfteZeitbereiche(List<GeprufcfterZeitbereich> zeitbereiche) {
        this.zusammengefassteZeitbereiche = fasseZusammen(zeitbereiche);
    }

    public boolean enthalten(Interval zeitbereich) {
        return zusammengefassteZeitbereiche.stream()
                .anyMatch(
                        geprüfterZeitbereich -> intervalContainsInterval(
                                geprüfterZeitbereich.zeitbereich(),
                                zeitbereich
                        )
                );
    }

    public boolean enthalten(DateTime zeitpunkt) {
        return zusammengefassteZeitbereiche.stream()
                .anyMatch(
                        geprüfterZeitbereich -> geprüfterZeitbereich.enthält(zeitpunkt)
                );
    }

    /**
     * Joda contains(instant) excludes the end, so the equal-end branch lets a query ending exactly
     * where the range ends still count. Example: range 00:00–23:59:59.999 contains query
     * 06:00–23:59:59.999.
     */
    private boolean intervalContainsInterval(Interval containingInterval, Interval containedInterval) {
        return containingInterval.contains(containedInterval.getStart())
                &&
                (
                        containingInterval.contains(containedInterval.getEnd()) ||
                                containingInterval.getEnd().equals(containedInterval.getEnd())
                );
    }

    /**
     * Sorts the caller's list in place, so a non-empty argument must be modifiable and ends up
     * reordered. Merged entries come from the Interval constructor and keep their exact ends.
     */
    private static List<GeprufcfterZeitbereich> fasseZusammen(List<GeprufcfterZeitbereich> ranges) {
        Stack<GeprufcfterZeitbereich> stack = new Stack<>();

        if (ranges.isEmpty()) {
            return Collections.emptyList();
        }

        ranges.sort(Comparator.comparing(a -> a.zeitbereich().getStart()));

        stack.push(ranges.get(0));

        for (int i = 1; i < ranges.size(); i++) {
            GeprufcfterZeitbereich top = stack.peek();
            GeprufcfterZeitbereich current = ranges.get(i);

            if (top.zeitbereich().getEnd().isBefore(current.zeitbereich().getStart())) {
                stack.push(current);
            } else if (top.zeitbereich().getEnd().isBefore(current.zeitbereich().getEnd())) {
                top = new GeprufcfterZeitbereich(new Interval(
                        top.zeitbereich().getStart(),
                        current.zeitbereich().getEnd()
                ));
                stack.pop();
                stack.push(top);
            }
        }

        return stack;
    }
}
