package luwa.marlin.ship_library.model.year;

/**
 * Kalenderjahr N: 1. Januar N bis 31. Dezember N, 23:59:59,999.
 */
public class Kalenderjahr extends Year {

    public Kalenderjahr(int year) {
        super(year, new YearMonth(year, 1), new YearMonth(year, 12));
    }
}
