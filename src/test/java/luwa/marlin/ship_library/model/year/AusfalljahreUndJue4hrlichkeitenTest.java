/*
 * Tests Ausfalljahre, the set of excluded hydrological years. It covers which timestamped values
 * and calendar years the set matches, the shared read-only empty instance, and the sorted text
 * naming the years. One case derives an incomplete year from rows inserted into the configured
 * database inside a rolled-back transaction. The rest interpolates Jue4hrlichkeiten return periods
 * between HQ levels, including skipped HQ values of 0 or NaN.
 */
package luwa.marlin.ship_library.model.year;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;

import luwa.marlin.database.PegeldatenDatenbank;
import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.model.value.Tagesmittelwert;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.repository.sql.SQLDatenRepository;
import luwa.marlin.ship_library.util.UnzureichendeDatenlage;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;

/**
 * Welche Werte und Jahre ein Ausfalljahr ausschließt, wie es genannt wird, und die Jährlichkeit eines Hochwasserabflusses.
 */
class AusfalljahreUndJue4hrlichkeitenTest {
    private static final DateTimeZone mez = DateTimeZone.forOffsetHours(1);
    /** HQ2 … HQ200ber der Messstelle 3301 in den Beispieldaten */
    private static final Jue4hrlichkeiten jährlichkeiten = new Jue4hrlichkeiten(3301, 57, 76, 86, 94, 104, 111, 118);

    @Test
    void ausfalljahrUmfasstNovemberUndDezemberDesVorjahres() {
        Ausfalljahre ausfalljahre = new Ausfalljahre();
        ausfalljahre.add(new Abflussjahr(1986));
        // 1 November 1985 lies in Abflussjahr 1986, so the value is excluded. 1 November 1986
        // already belongs to 1987.
        assertTrue(ausfalljahre.contain(new Tagesmittelwert(new DateTime(1985, 11, 1, 0, 0, mez), 80)));
        assertFalse(ausfalljahre.contain(new Tagesmittelwert(new DateTime(1986, 11, 1, 0, 0, mez), 80)));
        // A value with a null timestamp is simply not contained; the check does not throw.
        assertFalse(ausfalljahre.contain(new TimestampedValue((DateTime) null, 80)));
        // Calendar year 1985 intersects because its November and December belong to Abflussjahr
        // 1986. 1987 shares no day with that year.
        assertTrue(ausfalljahre.intersects(new Kalenderjahr(1985)));
        assertFalse(ausfalljahre.intersects(new Kalenderjahr(1987)));
        // The shared empty instance rejects additions, so no caller can change it for everyone
        // else.
        assertThrows(UnsupportedOperationException.class, () -> Ausfalljahre.keine.add(new Abflussjahr(1986)));
    }

    @Test
    void ausfalljahreWerdenAufsteigendGenannt() {
        Ausfalljahre ausfalljahre = new Ausfalljahre();
        assertEquals("", ausfalljahre.comment());
        ausfalljahre.add(new Abflussjahr(2003));
        ausfalljahre.add(new Abflussjahr(1986));
        // Years added out of order are listed ascending and comma-separated, with the plural form.
        // commentAnalog differs only in its leading phrase.
        assertEquals("Ausfalljahre (in Hauptwerten und Dauerzahlen nicht berücksichtigt): 1986, 2003", ausfalljahre.comment());
        assertEquals("Abflussjahre mit unvollständigen Daten (in Hauptwerten und Dauerzahlen nicht berücksichtigt): 1986, 2003", ausfalljahre.commentAnalog());
    }

    @Test
    void datenbeginnImDezemberMachtDasFolgendeAbflussjahrZumAusfalljahr() throws Exception {
        // Autocommit is switched off so that the rollback in the finally block removes the
        // inserted rows, even when an assertion fails.
        try (Connection verbindung = PegeldatenDatenbank.fromSystemEnvironment().createAsDataSource().getConnection()) {
            verbindung.setAutoCommit(false);
            try (Statement st = verbindung.createStatement()) {
                // Inserts daily W values for station 3392 from 15 December 1990 to 31 October
                // 1992. Abflussjahr 1991 starts on 1 November 1990, so its first weeks lack data
                // and it is named as the only excluded year, in the singular form.
                st.execute("INSERT INTO w SELECT 3392, tag, 80 FROM generate_series(timestamp '1990-12-15', '1992-10-31', '1 day') tag");
                assertEquals("Ausfalljahr (in Hauptwerten und Dauerzahlen nicht berücksichtigt): 1991",
                        new SQLDatenRepository(verbindung).ausfalljahre(3392, Parameter.w, new Abflussjahresreihe(1990, 1992).interval()).comment());
            } finally {
                verbindung.rollback();
            }
        }
    }

    @Test
    void jährlichkeitLogarithmischZwischenDenHQ() {
        // The exponent is the fraction of the way from HQ2 (57) to HQ5 (76): 14.826 / 19 ≈ 0.780.
        // The base 2.5 is the period ratio 5 / 2, so 2 · 2.5^0.780 ≈ 2 · 2.044 ≈ 4.088.
        assertEquals(4.088, jährlich(71.826), 1e-3);   // HW 20.01.2020: 2 * 2,5^((71,826 - 57) / 19)
        // A discharge exactly at HQ10 gives exactly 10.
        assertEquals(10, jährlich(86), 1e-9);
        assertEquals(200, jährlich(150), 1e-9);       // über HQ200 nicht hochgerechnet
        assertEquals(1, jährlich(10), 1e-9);          // unter HQ2 nicht unter 1
        // The text names the HQ level reached (2), not the interpolated 4.088.
        assertEquals(">= 2 jährlich", jährlichkeiten.jährlichkeitFür(wert(71.826)).text());
    }

    @Test
    void fehlendeHQWerdenÜbergangen() {
        // HQ values of 0 or NaN count as missing. Only HQ2 = 57, HQ20 = 94 and HQ50 = 94 remain,
        // so 94 maps to 20.
        Jue4hrlichkeiten lückenhaft = new Jue4hrlichkeiten(1, 57, 0, Double.NaN, 94, 0, 0, 0);
        assertEquals(20, lückenhaft.jährlichkeitFür(wert(94)).jährlich(), 1e-9);
        // 75.5 lies halfway between 57 and 94 (18.5 of 37). The period ratio is 20 / 2 = 10,
        // giving 2 · 10^0.5 ≈ 6.32.
        assertEquals(2 * Math.pow(10, 0.5), lückenhaft.jährlichkeitFür(wert(75.5)).jährlich(), 1e-9);
        Jue4hrlichkeiten nurEinHQ = new Jue4hrlichkeiten(1, 57, 0, 0, 0, 0, 0, 0);
        // With only one usable HQ level there is no pair to interpolate between, so
        // UnzureichendeDatenlage is thrown.
        assertThrows(UnzureichendeDatenlage.class, () -> nurEinHQ.jährlichkeitFür(wert(60)));
    }

    private static double jährlich(double abfluss) {
        return jährlichkeiten.jährlichkeitFür(wert(abfluss)).jährlich();
    }

    private static TimestampedValue wert(double abfluss) {
        // Every test value uses the same date; only the discharge varies.
        return new TimestampedValue(new DateTime(2020, 1, 20, 0, 0, mez), abfluss);
    }
}
