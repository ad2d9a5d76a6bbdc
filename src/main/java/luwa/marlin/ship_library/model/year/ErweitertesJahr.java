package luwa.marlin.ship_library.model.year;

/**
 * Erweitertes Jahr N der Jahrbuchseite: 14 Monate von November N−1 bis Dezember N, deckt Abfluss- und Kalenderjahr N ab.
 */
public class ErweitertesJahr extends Year {

    public ErweitertesJahr(int year) {
        super(year, new YearMonth(year - 1, 11), new YearMonth(year, 12));
    }
}
