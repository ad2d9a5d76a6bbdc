/*
 * Tracks a gauge's zero-point history. The constructor copies the given zero points and sorts them
 * once by start of validity, and both queries rely on that order. comment() writes one sentence
 * per change taking effect inside the interval, and nullpunktAm finds the zero point in force at a
 * given moment.
 */
package luwa.marlin.ship_library.model;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.util.Format;
import luwa.marlin.time.Interval;
import luwa.marlin.wasserstand.Pegelnullpunkt;

import org.joda.time.DateTime;

public class Pegelnullpunktwechsel {

    private final List<Pegelnullpunkt> sortiertePegelnullpunkte;
    private final Interval interval;

    public Pegelnullpunktwechsel(List<Pegelnullpunkt> pegelnullpunkte, Interval interval) {
        this.sortiertePegelnullpunkte = sortedByValidFrom(pegelnullpunkte);
        this.interval = interval;
    }

    public String comment() {
        // With zero or one zero point there is no pair to compare, so the comment is empty.
        if (!hasMultipleChanges())
            return "";
        List<String> changeComments = new ArrayList<>();
        for (int i = 1; i < sortiertePegelnullpunkte.size(); i++) {
            Pegelnullpunkt from = sortiertePegelnullpunkte.get(i - 1);
            Pegelnullpunkt to = sortiertePegelnullpunkte.get(i);
            // Only the later point's validity start decides; a change starting outside the
            // interval is skipped even if the earlier point lies inside.
            if (!interval.contains(to.gültigVon()))
                continue;
            // Consecutive entries with equal height, height system and unit produce no sentence.
            if (nothingChangedBetween(from, to))
                continue;
            changeComments.add(changeComment(from, to));
        }
        return Format.join(changeComments, "\n");
    }

    public Optional<Pegelnullpunkt> nullpunktAm(DateTime date) {
        return nullpunktAm(TimestampedValue.jodaDateTimeToZonedDateTime(date));
    }

    public Optional<Pegelnullpunkt> nullpunktAm(ZonedDateTime date) {
        // Copied before reversing so that the field keeps its ascending order.
        List<Pegelnullpunkt> newestFirst = new ArrayList<>(sortiertePegelnullpunkte);
        Collections.reverse(newestFirst);
        // Walking newest first, the first point whose start is not after the date is the one in
        // force. A date before every start yields empty.
        return newestFirst.stream()
            .filter(zeroPoint -> !zeroPoint.gültigVon().isAfter(date))
            .findFirst();
    }

    private boolean nothingChangedBetween(Pegelnullpunkt from, Pegelnullpunkt to) {
        // Heights are compared with ==, so they must be exactly equal as doubles.
        return from.überNN() == to.überNN()
            && from.höhensystem().equals(to.höhensystem())
            && from.einheit().equals(to.einheit());
    }

    public boolean hasMultipleChanges() {
        return sortiertePegelnullpunkte.size() > 1;
    }

    private String changeComment(Pegelnullpunkt from, Pegelnullpunkt to) {
        ZonedDateTime date = to.gültigVon();
        // Multiplying by 100 turns the height difference into centimetres: 101.25 to 101.10 gives
        // about -15, subject to floating-point rounding.
        double diffInCm = (to.überNN()-from.überNN())*100;
        return String.format(
            "Am %s erfolgte eine Nullpunktsänderung um %s cm von PNP = %s auf PNP = %s.",
            Format.formatDay(date),
            Format.formatNumber(diffInCm),
            from.darstellung(),
            to.darstellung()
        );
    }

    /**
     * Sorts a copy, so the caller's list keeps its order.
     */
    private static List<Pegelnullpunkt> sortedByValidFrom(List<Pegelnullpunkt> pegelnullpunkte) {
        List<Pegelnullpunkt> sorted = new ArrayList<>(pegelnullpunkte);
        sorted.sort(Comparator.comparing(Pegelnullpunkt::gültigVon));
        return sorted;
    }

}
