package luwa.marlin.ship_library.model.year;

import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.joda.time.Interval;

/**
 * Ein Jahr als lückenlose Folge von Kalendermonaten vom Anfangs- bis zum Endmonat.
 */
public abstract class Year implements Iterable<YearMonth> {

    private final int year;
    private final YearMonth anfangsmonat;
    private final YearMonth endmonat;

    protected Year(int year, YearMonth anfangsmonat, YearMonth endmonat) {
        this.year = year;
        this.anfangsmonat = anfangsmonat;
        this.endmonat = endmonat;
    }

    public int year() {
        return year;
    }

    public YearMonth anfangsmonat() {
        return anfangsmonat;
    }

    public YearMonth endmonat() {
        return endmonat;
    }

    /**
     * Intervall vom Beginn des Anfangsmonats bis zum letzten Zeitpunkt des Endmonats.
     */
    public Interval interval() {
        return new Interval(anfangsmonat.interval().getStart(), endmonat.interval().getEnd());
    }

    /**
     * Die Monate des Jahres in zeitlicher Reihenfolge, bei jedem Aufruf von get() als neuer Stream.
     */
    public Supplier<Stream<YearMonth>> monate() {
        List<YearMonth> monate = monatsliste();
        return monate::stream;
    }

    @Override
    public Iterator<YearMonth> iterator() {
        return monatsliste().iterator();
    }

    /**
     * Wahr, wenn das Jahr einen 29. Februar enthält (bei Abflussjahr N der Februar N).
     */
    public boolean istSchaltjahr() {
        return monate().get().anyMatch(monat -> monat.month() == 2 && monat.lastDayOfMonth() == 29);
    }

    private List<YearMonth> monatsliste() {
        return YearMonth.monateVonBis(anfangsmonat, endmonat);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return year == ((Year) o).year;
    }

    @Override
    public int hashCode() {
        return 31 * getClass().hashCode() + year;
    }
}
