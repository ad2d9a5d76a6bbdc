package luwa.marlin.ship_library.model.year;

/**
 * Kalenderjahr N: 1. Januar N bis 1. Januar N+1 (halboffen).
 */
public class Kalenderjahr extends Year {

    public Kalenderjahr(int year) {
        super(year, new YearMonth(year, 1), new YearMonth(year, 12));
    }
}
