/*
 * Tests the overview reports of SQLudcbersichtsRepository. Before each test, invented stations
 * 3390 and 3391 are inserted into the database tables and views in an open transaction; after each
 * test they are rolled back. Each report's darstellung() text is searched for the expected lines,
 * and station 3302 comes from the existing sample data.
 */
package luwa.marlin.ship_library.repository.sql;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;

import luwa.marlin.database.PegeldatenDatenbank;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Regeln der Übersichtsabfragen an Messstellen, die nur in einer zurückgerollten Transaktion bestehen.
 */
class SQLudcbersichtsRepositoryTest {

    // 3390: W und Q außer Betrieb, letzte Gültigkeit ohne Kurve, keine Pegelschau, jüngste W-Sperrung "bis";
    // 3391: Messnetz 2, nur mit Hinweis (Weitergabekurve an die HVZ die gültige)
    private static final String[] zeilen = {
        "INSERT INTO v_pegeldaten (messtellen_nr, standort, gewaesser, messnetz_nr, status, gwd_nr, gwb_nr) VALUES"
                + " (3390, 'Prüfau', 'Marl', 1, 6, 2, 11), (3391, 'Nebenau', 'Marl', 2, 1, 2, 11)",
        "INSERT INTO ak VALUES (90, 3390, 'AK 1990')",
        "INSERT INTO ak_gueltigkeit (messtellen_nr, kurve, von, bis) VALUES (3390, 90, '1990-01-01', '2000-01-01'), (3390, NULL, '2000-01-01', NULL)",
        "INSERT INTO v_hwgk VALUES (3390, '2021-01-01', 'AK 1990', 'keine Lösung', 2, NULL)",
        "INSERT INTO v_hvz_freigabe VALUES (3390, 'AK 1990', 'AK 1990'), (3391, 'AK 1', 'AK 1')",
        "INSERT INTO mv_sd_status VALUES (3390, 6, 'W und Q außer Betrieb', 'nicht vorhanden; Sonde defekt', 'nicht vorhanden; Latte zerstört', NULL),"
                + " (3391, 1, 'in Betrieb', 'vorhanden', 'vorhanden', 'Messnetz 2')",
        "INSERT INTO datenausgabe_sperrung VALUES (3390, 'w', '2001-01-01', NULL, '2020-01-01', 0, NULL), (3390, 'w', NULL, '2019-12-31', '2021-01-01', 0, NULL)",
    };

    /**
     * A fresh connection per test, opened in the setup method and closed after the rollback.
     */
    private Connection verbindung;
    private SQLudcbersichtsRepository repository;

    @BeforeEach
    void legeMessstellenInDerTransaktionAn() throws Exception {
        verbindung = PegeldatenDatenbank.fromSystemEnvironment().createAsDataSource().getConnection();
        // Must come before the inserts, so that they stay uncommitted and the rollback can remove
        // them.
        verbindung.setAutoCommit(false);
        try (Statement st = verbindung.createStatement()) {
            // The statements run in array order on one statement object.
            for (String zeile : zeilen) {
                st.execute(zeile);
            }
        }
        repository = new SQLudcbersichtsRepository(verbindung);
    }

    @AfterEach
    void rolleZurück() throws Exception {
        // Discards every inserted row before closing, so no test sees another test's data.
        verbindung.rollback();
        verbindung.close();
    }

    @Test
    void hwgkAbgleichRotUndKeineGültigeKurveNachAusfall() {
        String text = repository.projektHWGKAbgleich().darstellung();
        // The expected line shows the first validity in 1990, the [rot] marker next to "keine
        // Lösung", and "keine gültige Abflusskurve", because the last validity row has no curve.
        assertTrue(text.contains("3390 Prüfau - Marl | 01.01.2021 | AK 1990<br>Erste Gültigkeit: 01.01.1990 | [rot] keine Lösung"
                + " | keine gültige Abflusskurve<br>Noch nie gültig | AK 1990"), text);
        // 3391 belongs to measuring network 2 and must be left out of this report.
        assertFalse(text.contains("3391"), "Messnetz 2 gehört nicht in den HWGK-Abgleich");
    }

    @Test
    void ungültigeWQBeziehungUnterscheidetAusfallVonFehlenderKurve() {
        String text = repository.pegelMitUngültigerWQBeziehung().darstellung();
        // 3302 never had a curve, while 3390 had one whose validity ended in a curveless row; the
        // report words the two cases differently.
        assertTrue(text.contains("## Wasserverband Marl\n\n### Dienststelle Oberau\n\n"
                + "3302 Oberau - Auer Bach | W:  | Q: ⌀ | Keine Abflusskurve vorhanden\n"
                + "3390 Prüfau - Marl | W: ⌀ | Q: ⌀ | Keine gültige Abflusskurve"), text);
    }

    @Test
    void pegelschauFehltUndMessnetz2FehltInDerListe() {
        String text = repository.pegelMitNächsterPegelschau().darstellung();
        // 3390 has no Pegelschau row, so the report states that none has been carried out.
        assertTrue(text.contains("3390 Prüfau - Marl | Keine Pegelschau bisher durchgeführt"), text);
        assertFalse(text.contains("3391"), text);
    }

    @Test
    void abweichungenMitJüngsterSperrungBeidenAusfällenUndMessnetz2() {
        String text = repository.pegelMitAbweichungenVonDerRegel().darstellung();
        // Of 3390's two W blocks, the one whose fifth column holds the later date (2021) is shown,
        // as "W bis 31.12.2019". The W and Q outages show only the text after the semicolon.
        assertTrue(text.contains("3390 Prüfau - Marl | W und Q außer Betrieb | W: Latte zerstört, Q: Sonde defekt |  | W bis 31.12.2019<br> | \n"), text);
        // 3391 has no deviations but appears because of its note "Messnetz 2".
        assertTrue(text.contains("3391 Nebenau - Marl |  |  |  | <br> | Messnetz 2"), text);
    }
}
