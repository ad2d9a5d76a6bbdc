package luwa.marlin.ship_library.model.year;

/**
 * Reihe der Kalenderjahre vom Anfangs- bis einschließlich zum Endjahr.
 */
public class CalendarYearsRange extends YearsRange<Kalenderjahr> {

    public CalendarYearsRange(int startJahr, int endJahr) {
        super(startJahr, endJahr);
    }

    @Override
    protected Kalenderjahr jahr(int jahr) {
        return new Kalenderjahr(jahr);
    }
}
