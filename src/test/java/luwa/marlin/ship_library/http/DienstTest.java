/*
 * Checks the running service through Dienst.get: /health must answer 200 with a good
 * overall_health, and the page at / must name six routes.
 */
package luwa.marlin.ship_library.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Der gestartete Dienst: Einstiegsseite und Gesundheitsprüfung.
 */
class DienstTest {

    @Test
    void gesundSolangeDieDatenbankAntwortet() throws Exception {
        Dienst.Antwort antwort = Dienst.get("/health");
        assertEquals(200, antwort.status());
        assertTrue(antwort.text().contains("\"overall_health\" : \"good\""), antwort.text());
    }

    @Test
    void einstiegsseiteVerlinktJedeRoute() throws Exception {
        String seite = Dienst.get("/").text();
        // Each route is matched together with its trailing ?, so only links that carry a query
        // count.
        for (String route : new String[] {"/export_list?", "/year_book_page?", "/time_chart?", "/curve_table?", "/uebersicht?", "/hauptwerte?"}) {
            assertTrue(seite.contains(route), route);
        }
    }
}
