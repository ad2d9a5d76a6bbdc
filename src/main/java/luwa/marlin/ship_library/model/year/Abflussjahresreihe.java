package luwa.marlin.ship_library.model.year;

/**
 * Zeitreihe der Abflussjahre vom Anfangs- bis einschließlich zum Endjahr.
 */
public class Abflussjahresreihe extends YearsRange<Abflussjahr> {

    public Abflussjahresreihe(int startJahr, int endJahr) {
        super(startJahr, endJahr);
    }

    @Override
    protected Abflussjahr jahr(int jahr) {
        return new Abflussjahr(jahr);
    }

    /**
     * Alle Monate der Reihe, von November des Jahres vor dem Anfangsjahr bis Oktober des Endjahres.
     */
    public Iterable<YearMonth> allMonths() {
        return YearMonth.monateVonBis(startYear().anfangsmonat(), endYear().endmonat());
    }
}
