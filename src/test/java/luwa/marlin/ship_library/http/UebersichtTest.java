/*
 * Requests overview pages and fact-sheet PDFs from the running service and checks them against the
 * sample stations. übersicht fetches /uebersicht for a type and requires an HTML reply with status
 * 200. zeile cuts out one station's first table row, so assertions see that station's cells in
 * order. Tests that reach the master-data server first call Dienst.stammdatendienst, which starts
 * it only on its first successful call, so any of these tests may run first.
 */
package luwa.marlin.ship_library.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;

import luwa.marlin.ship_library.view.html.uebersicht.Sonstigeudcbersicht;

import org.junit.jupiter.api.Test;

/**
 * Übersichten (/uebersicht) und Steckbriefe (/steckbrief) des gestarteten Dienstes auf den Beispieldaten.
 */
class UebersichtTest {

    @Test
    void hwgkAbgleichZeigtJüngsteSitzungZuerstMitFarbeUndErsterGültigkeit() throws Exception {
        String html = übersicht("hwgkAbgleich");
        String zeile = zeile(html, 3301);
        assertTrue(zeile.contains("<td>15.03.2022</td>"), zeile);
        assertTrue(zeile.contains("<td>AK 2012<br>Erste Gültigkeit: 01.11.2012</td>"), zeile);
        assertTrue(zeile.contains("<div class=\"alert alert-warning\">\nin Prüfung"), zeile);
        assertTrue(zeile.contains("<td>AK 1979</td>"), zeile);
        // indexOf compares first occurrences, so the 2022 session must be listed before the 2015
        // one.
        assertTrue(html.indexOf("15.03.2022") < html.indexOf("10.06.2015"));
        assertFalse(html.contains("messstelle/3300\""), "aufgelassene Messstelle 3300 gelistet");
    }

    @Test
    void ungültigeWQBeziehungListetNurPegelOhneAktuelleKurve() throws Exception {
        String html = übersicht("ungueltigeWQBeziehung");
        // zeile stops right before </tr>, so endsWith checks the row's last three cells.
        assertTrue(zeile(html, 3302).endsWith("<td></td>\n<td>⌀</td>\n<td>Keine Abflusskurve vorhanden</td>\n"), html);
        assertFalse(html.contains("messstelle/3301\""), "3301 hat die gültige AK 2012");
    }

    @Test
    void nächstePegelschauDreiJahreNachDerLetzten() throws Exception {
        String html = übersicht("naechstePegelschau");
        // Three years after the last inspection, given as month/year: 05/2025 and 09/2023 imply
        // inspections in 05/2022 and 09/2020.
        assertTrue(zeile(html, 3301).contains("<td>05/2025</td>"), html);
        assertTrue(zeile(html, 3302).contains("<td>09/2023</td>"), html);
    }

    @Test
    void abweichungenRegelMitStatusSperrungUndWeitergabe() throws Exception {
        String html = übersicht("abweichungenRegel");
        String oberau = zeile(html, 3302);
        assertTrue(oberau.contains("<span class=\"label label-danger\">Q außer Betrieb</span>"), oberau);
        assertTrue(oberau.contains("<td>Q: keine Abflusskurve</td>\n<td>Keine Weitergabe</td>\n"
                + "<td><br>Q komplett gesperrt<br>Grund: keine gültige W-Q-Beziehung</td>\n<td>Pegel ohne W-Q-Beziehung</td>"), oberau);
        assertTrue(zeile(html, 3301).contains("<td>AK 1979</td>\n<td>W ab 01.11.1979<br>Q ab 01.11.1979</td>"), html);
    }

    @Test
    void steckbriefKommtVomStammdatendienstFürDieGefragteMessstelle() throws Exception {
        Dienst.stammdatendienst();
        Dienst.Antwort pegel = Dienst.get("/steckbrief?station=3301&type=pegel&auth_token=test");
        assertEquals(200, pegel.status());
        assertTrue(pegel.contentType().startsWith("application/pdf"), pegel.contentType());
        assertEquals(1, pegel.seiten());
        assertTrue(pegel.pdfText().contains("Pegelsteckbrief\nPegel Talheim (3301)"), pegel.pdfText());
        String vermessung = Dienst.get("/steckbrief?station=3302&type=vermessung&auth_token=test").pdfText();
        assertTrue(vermessung.contains("Vermessungssteckbrief\nPegel Oberau (3302)"), vermessung);
    }

    @Test
    void sonstigeÜbersichtSendetDasTokenMit() throws Exception {
        Dienst.stammdatendienst();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Sonstigeudcbersicht receives a title, a path and the token and writes its result to the
        // stream, which must begin with the PDF header %PDF.
        new Sonstigeudcbersicht("Pegelsteckbrief", "core/gauging_station/3301.pdf", "test").writeTo(out);
        assertTrue(out.toString().startsWith("%PDF"), out.toString());
    }

    @Test
    void unbekannterTypUndUnbekannteMessstelleWerdenAbgewiesen() throws Exception {
        Dienst.Antwort typ = Dienst.get("/uebersicht?typ=hwgk");
        assertNotEquals(200, typ.status());
        assertFalse(typ.text().contains("<table"), typ.text());
        Dienst.stammdatendienst();
        Dienst.Antwort station = Dienst.get("/steckbrief?station=9999&type=pegel&auth_token=test");
        assertNotEquals(200, station.status());
        // An unknown station gets a non-200 status with an empty body.
        assertEquals(0, station.body().length);
    }

    private static String übersicht(String typ) throws Exception {
        Dienst.Antwort antwort = Dienst.get("/uebersicht?typ=" + typ);
        assertEquals(200, antwort.status());
        assertTrue(antwort.contentType().startsWith("text/html"), antwort.contentType());
        return antwort.text();
    }

    // Die erste Tabellenzeile der Messstelle, ab ihrem Verweis bis vor </tr>
    private static String zeile(String html, long messstelle) {
        // The closing quote after the number keeps messstelle/330 from matching messstelle/3301,
        // and only the first occurrence is used. A missing station fails here rather than passing
        // -1 to substring.
        int anfang = html.indexOf("messstelle/" + messstelle + "\"");
        assertTrue(anfang >= 0, "Messstelle " + messstelle + " fehlt");
        return html.substring(anfang, html.indexOf("</tr>", anfang));
    }
}
