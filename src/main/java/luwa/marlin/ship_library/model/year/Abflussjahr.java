package luwa.marlin.ship_library.model.year;

/**
 * Abflussjahr N: 1. November N−1 bis 31. Oktober N, 23:59:59,999, also die Monate Nov N−1 … Okt N.
 */
public class Abflussjahr extends Year {

    public Abflussjahr(int year) {
        super(year, new YearMonth(year - 1, 11), new YearMonth(year, 10));
    }

    /**
     * Winterhalbjahr: November N−1 bis April N.
     */
    public Iterable<YearMonth> winter() {
        return YearMonth.monateVonBis(anfangsmonat(), new YearMonth(year(), 4));
    }

    /**
     * Sommerhalbjahr: Mai bis Oktober N.
     */
    public Iterable<YearMonth> summer() {
        return YearMonth.monateVonBis(new YearMonth(year(), 5), endmonat());
    }
}
