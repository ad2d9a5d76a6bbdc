package luwa.marlin.ship_library.model.year;

import luwa.marlin.ship_library.model.Abflusshalbjahr;

import org.joda.time.DateTime;

/**
 * Ein hydrologisches Halbjahr eines Abflussjahres N: Winter November N−1 bis April N, Sommer Mai bis Oktober N.
 */
public class HydrologicalHalfYear {

    private final int abflussjahr;
    private final Abflusshalbjahr halbjahr;

    /**
     * Das Halbjahr, in das der Zeitpunkt fällt.
     */
    public HydrologicalHalfYear(DateTime zeitpunkt) {
        YearMonth monat = new YearMonth(zeitpunkt);
        this.abflussjahr = monat.abflussjahr().year();
        this.halbjahr = monat.month() >= 5 && monat.month() <= 10 ? Abflusshalbjahr.sommer : Abflusshalbjahr.winter;
    }

    private HydrologicalHalfYear(int abflussjahr, Abflusshalbjahr halbjahr) {
        this.abflussjahr = abflussjahr;
        this.halbjahr = halbjahr;
    }

    /**
     * Das folgende Halbjahr: auf Winter N folgt Sommer N, auf Sommer N folgt Winter N+1.
     */
    public HydrologicalHalfYear successor() {
        return switch (halbjahr) {
            case winter -> new HydrologicalHalfYear(abflussjahr, Abflusshalbjahr.sommer);
            case sommer -> new HydrologicalHalfYear(abflussjahr + 1, Abflusshalbjahr.winter);
        };
    }

    public boolean isBefore(HydrologicalHalfYear other) {
        if (abflussjahr != other.abflussjahr) {
            return abflussjahr < other.abflussjahr;
        }
        return halbjahr == Abflusshalbjahr.winter && other.halbjahr == Abflusshalbjahr.sommer;
    }

    /**
     * Beginn des Halbjahres: 1. November N−1 bzw. 1. Mai N, 0 Uhr MEZ.
     */
    public DateTime dateTime() {
        YearMonth anfangsmonat = switch (halbjahr) {
            case winter -> new YearMonth(abflussjahr - 1, 11);
            case sommer -> new YearMonth(abflussjahr, 5);
        };
        return anfangsmonat.interval().getStart();
    }
}
