/*
 * Tests how SQLDatenRepository finds the current rating curve of a station and since when it has
 * been valid, and how Abflusskurvenliste words that validity. Each case creates temporary copies
 * of ak and ak_gueltigkeit holding two curves of the invented station 9911 plus the given validity
 * rows. It runs its checks on one connection and rolls back at the end.
 */
package luwa.marlin.ship_library.repository.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Optional;

import luwa.marlin.database.PegeldatenDatenbank;
import luwa.marlin.ship_library.model.Kurvengufcltigkeit;
import luwa.marlin.ship_library.view.text.Abflusskurvenliste;

import org.junit.jupiter.api.Test;

/**
 * Welche Abflusskurve aktuell gilt und seit wann, aus den Gültigkeiten einer erdachten Messstelle 9911.
 */
class AktuelleAbflusskurveTest {

    @Test
    void fortsetzungUndÜbergangZählenZurAktuellenGültigkeit() throws Exception {
        mitGültigkeiten(repository -> {
            // The last row for 9102 has no end date (bis NULL), so 9102 is current.
            assertEquals(Optional.of(9102L), repository.aktuelleAbflusskurveId(9911));
            Optional<Kurvengufcltigkeit> aktuell = repository.letzteGültigkeitVon(9102);
            // 9102's own rows start in 2006, yet the reported start is 2005. The transition row
            // from 9101 to 9102 and the continuing rows are counted into one validity.
            assertEquals("Aktuell gültig seit 01.01.2005", Abflusskurvenliste.textZuKurvengültigkeit(aktuell));
            Kurvengufcltigkeit abgelöst = repository.letzteGültigkeitVon(9101).get();
            // A superseded curve yields empty text.
            assertEquals("", Abflusskurvenliste.textZuKurvengültigkeit(Optional.of(abgelöst)));
            // übergangZu gives the name of the target curve as stored in ak, not its id.
            assertEquals("AK B", abgelöst.übergangZu());
        }, "(9911, 9101, NULL, '2000-01-01', '2005-01-01')", "(9911, 9101, 9102, '2005-01-01', '2006-01-01')",
                "(9911, 9102, NULL, '2006-01-01', '2010-01-01')", "(9911, 9102, NULL, '2010-01-01', NULL)");
    }

    @Test
    void nachAusfallOderAblaufKeineAktuelleKurve() throws Exception {
        mitGültigkeiten(repository -> {
            // An open-ended row without a curve ends the current validity, so 9102's last validity
            // has an end date.
            assertTrue(repository.aktuelleAbflusskurveId(9911).isEmpty());
            assertTrue(repository.letzteGültigkeitVon(9102).get().bis().isPresent());
        }, "(9911, 9102, NULL, '2006-01-01', '2015-01-01')", "(9911, NULL, NULL, '2015-01-01', NULL)");
        // A single row that ended in 2005 leaves no current curve.
        mitGültigkeiten(repository -> assertTrue(repository.aktuelleAbflusskurveId(9911).isEmpty()),
                "(9911, 9101, NULL, '2000-01-01', '2005-01-01')");
    }

    /**
     * An interface of its own, because the checks must be able to throw checked exceptions.
     */
    private interface Prüfung {
        void mit(SQLDatenRepository repository) throws Exception;
    }

    /** Legt die Gültigkeiten in temporären Tabellen an, die ak und ak_gueltigkeit nur für diese Verbindung verdecken. */
    private static void mitGültigkeiten(Prüfung prüfung, String... gültigkeiten) throws Exception {
        try (Connection verbindung = PegeldatenDatenbank.fromSystemEnvironment().createAsDataSource().getConnection();
             Statement befehl = verbindung.createStatement()) {
            // Autocommit is off so that both the temporary tables and the inserts belong to one
            // transaction, which the rollback undoes.
            verbindung.setAutoCommit(false);
            try {
                // LIKE copies the column layout of the public tables. The inserts name only five
                // columns of ak_gueltigkeit, and each argument string is one row's values tuple.
                befehl.execute("CREATE TEMP TABLE ak (LIKE public.ak); CREATE TEMP TABLE ak_gueltigkeit (LIKE public.ak_gueltigkeit);"
                        + "INSERT INTO ak VALUES (9101, 9911, 'AK A'), (9102, 9911, 'AK B');"
                        + "INSERT INTO ak_gueltigkeit (messtellen_nr, kurve, zu_kurve, von, bis) VALUES " + String.join(", ", gültigkeiten));
                prüfung.mit(new SQLDatenRepository(verbindung));
            } finally {
                verbindung.rollback();
            }
        }
    }
}
