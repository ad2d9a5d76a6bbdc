package luwa.marlin.ship_library.model.year;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import org.joda.time.Interval;

/**
 * Eine Reihe aufeinanderfolgender Jahre vom Anfangs- bis einschließlich zum Endjahr.
 */
public abstract class YearsRange<Y extends Year> implements Iterable<Y> {

    private final int startJahr;
    private final int endJahr;

    protected YearsRange(int startJahr, int endJahr) {
        if (endJahr < startJahr) {
            throw new IllegalArgumentException("Das Endjahr " + endJahr + " liegt vor dem Anfangsjahr " + startJahr + ".");
        }
        this.startJahr = startJahr;
        this.endJahr = endJahr;
    }

    /**
     * Das Jahr der Reihe zur Jahreszahl.
     */
    protected abstract Y jahr(int jahr);

    public Y startYear() {
        return jahr(startJahr);
    }

    public Y endYear() {
        return jahr(endJahr);
    }

    public int numberOfYears() {
        return endJahr - startJahr + 1;
    }

    /**
     * Darstellung wie "1981 / 2010".
     */
    public String representation() {
        return startJahr + " / " + endJahr;
    }

    /**
     * Intervall vom Beginn des Anfangsjahres bis zum letzten Zeitpunkt des Endjahres.
     */
    public Interval interval() {
        return new Interval(startYear().interval().getStart(), endYear().interval().getEnd());
    }

    /**
     * Den angegebenen Kalendermonat (1–12) jedes Jahres der Reihe, in zeitlicher Reihenfolge.
     */
    public Stream<YearMonth> monate(int month) {
        return jahre().stream().flatMap(jahr -> jahr.monate().get().filter(monat -> monat.month() == month));
    }

    @Override
    public Iterator<Y> iterator() {
        return jahre().iterator();
    }

    private List<Y> jahre() {
        List<Y> jahre = new ArrayList<>();
        for (int jahr = startJahr; jahr <= endJahr; jahr++) {
            jahre.add(jahr(jahr));
        }
        return jahre;
    }
}
