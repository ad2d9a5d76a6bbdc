/*
 * Requests the yearbook page, main values, MNQ/MQ, flood and duration routes and compares them
 * with numbers recomputed from the sample database. PDF replies are checked by page count,
 * extracted text or rendered pixels. JSON replies are checked by reading single numbers with zahl,
 * and text replies by substring. Outage years are left out of main values and durations, so each
 * range check also depends on which years are dropped.
 */
package luwa.marlin.ship_library.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.Test;

/**
 * Jahrbuchseite und Statistiken über den Dienst, nachgerechnet aus den Beispieldaten (Ausfalljahre 3301: W 1986, Q verkettet 1990).
 */
class JahrbuchTest {

    @Test
    void jahrbuchseiteWNachRichtlinieNenntDasAusfalljahr() throws Exception {
        Dienst.Antwort antwort = Dienst.get("/year_book_page?station=3301&parameter=w&start_year=1985&end_year=1995&year=1992");
        assertEquals(200, antwort.status());
        assertTrue(antwort.contentType().startsWith("application/pdf"), antwort.contentType());
        assertEquals(1, antwort.seiten());
        String text = antwort.pdfText();
        assertTrue(text.contains("Ausfalljahr (in Hauptwerten und Dauerzahlen nicht berücksichtigt): 1986"), text);
        assertTrue(text.contains("HHW am 04.02.1990: 367 cm"), text);
    }

    @Test
    void jahrbuchseiteEinesAusfalljahresOhneWerteDesJahres() throws Exception {
        // 3301 W hat 2003 keine Werte: die Hauptwerte des Jahres sind Lücken und werden "-"
        Dienst.Antwort antwort = Dienst.get("/year_book_page?station=3301&parameter=w&start_year=1994&end_year=2003&year=2003&user_id=1");
        assertEquals(200, antwort.status());
        assertTrue(antwort.contentType().startsWith("application/pdf"), antwort.contentType());
    }

    @Test
    void jahrbuchseiteQAnalogMitDemVorgängerVerkettet() throws Exception {
        // bis 31.10.1995 Q von 3300 mal 1,0185: Ausfalljahr 1990 des Vorgängers statt 1986 von 3301, HHQ 92,243 * 1,0185
        String text = Dienst.get("/year_book_page?station=3301&parameter=q&start_year=1985&end_year=1995&year=1992&mode=analog").pdfText();
        assertTrue(text.contains("Abflussjahr mit unvollständigen Daten (in Hauptwerten und Dauerzahlen nicht berücksichtigt): 1990"), text);
        // 92.243 × 1.0185 = 93.9495, shown with one decimal as 93,9.
        assertTrue(text.contains("HHQ am 12.12.1992: 93,9 m³/s"), text);
    }

    @Test
    void hauptwerteDerAbflussjahre() throws Exception {
        Dienst.Antwort antwort = Dienst.get("/hauptwerte?station=3301&parameter=w&start_year=2016&end_year=2020");
        assertTrue(antwort.contentType().startsWith("text/json"), antwort.contentType());
        String json = antwort.text();
        assertEquals(37.34375, zahl(json, "N"), 1e-9);
        // Without a delta the year is compared exactly. This holds because zahl parses a whole
        // number such as 2019 to an exact double.
        assertEquals(2019, zahl(json, "N Jahr"));
        assertEquals(41.0875, zahl(json, "MN"), 1e-9);
        assertEquals(253.8, zahl(json, "MH"), 1e-9);
        assertEquals(329, zahl(json, "H"));
        assertTrue(json.contains("\"HH Datum\" : \"04.02.1990\""), json);
    }

    @Test
    void tageshöchstwerteAusDerSichtMitFaktorDerVerkettungUndInNHN() throws Exception {
        // 3300 und 3302 haben keine Tageshöchstwerte-Tabelle: HQ 21.06.1992 = 55,785 * 1,0185, HW 2018 = 209 cm über PNP 455,231
        assertEquals(56.817, zahl(Dienst.get("/hauptwerte?station=3301&parameter=q&start_year=1988&end_year=1992").text(), "H"), 1e-3);
        // With nhn=true, 209 cm over the gauge zero 455.231 m gives 455.231 + 2.09 = 457.321 m.
        assertEquals(457.321, zahl(Dienst.get("/hauptwerte?station=3302&parameter=w&start_year=2016&end_year=2020&nhn=true").text(), "H"), 1e-3);
    }

    @Test
    void mnqUndMqÜberDieVerketteteReiheOhneAusfalljahr() throws Exception {
        String text = Dienst.get("/mnq?stations=3301,3302&start=1985-01-01&end=1995-12-31").text();
        // Tab-separated fields: number, name, water, MNQ, MQ. 3302 measures no discharge, so both
        // value fields are empty.
        assertTrue(text.contains("3301\tTalheim\tMarl\t0,641\t4,71\n"), text);
        assertTrue(text.contains("3302\tOberau\tAuer Bach\t\t\n"), text);
    }

    @Test
    void hochwasserMitJährlichkeitUndWeiterenHöchstwerten() throws Exception {
        String text = Dienst.get("/hw_evaluation?stations=3301&start=2020-01-01&end=2020-12-31&start_year=2016&end_year=2020&top_n=1").text();
        assertTrue(text.contains(";20.01.2020;71,8;312;>= 2 jährlich;4,088\n"), text);
        // Although start and end cover 2020, a line for 12.12.1992 appears. It carries the same
        // 93,9 as the chained HHQ of the yearbook page.
        assertTrue(text.contains(";12.12.1992;93,9;364;>= 10 jährlich;19,913\n"), text);
    }

    @Test
    void dauertabelleOhneAusfalljahr() throws Exception {
        String text = Dienst.get("/duration_table?station=3301&parameter=w&start_year=1984&end_year=1988&user_id=1").text();
        // 1984 to 1988 covers five runoff years, and leaving out the outage year 1986 leaves the
        // four reported.
        assertTrue(text.contains("1984 / 1988   4 Abflussjahre"), text);
        // Runs of spaces are collapsed first, so the row check does not depend on column padding.
        assertTrue(text.replaceAll(" +", " ").contains("\n 182 83 81 88 84 82\n"), text);
        // Daten bis 31.12.2021: kein Ausfalljahr nach 2021, das Kalenderjahr 2021 ist vollständig
        String bisEnde = Dienst.get("/duration_table?station=3301&parameter=w&start_year=2012&end_year=2021&user_id=1").text();
        assertTrue(bisEnde.contains("2012 / 2021  10 Abflussjahre"), bisEnde);
        assertTrue(bisEnde.replaceAll(" +", " ").contains("\n 364 306 306 331 301 154\n"), bisEnde);
    }

    @Test
    void dauerlinieInDerVerlangtenFarbe() throws Exception {
        Dienst.Antwort antwort = Dienst.get("/duration_curve?station=3301&parameter=w&start_year=1984&end_year=1988&color=0000ff");
        assertEquals(200, antwort.status());
        assertTrue(antwort.contentType().startsWith("application/pdf"), antwort.contentType());
        assertEquals(1, antwort.seiten());
        // die Schrift ist in Pfade umgewandelt: gezählt werden die blauen Punkte von Dauerlinie und MW-Linie
        try (PDDocument dokument = PDDocument.load(antwort.body())) {
            // renderImage(0) renders the first page at 72 dpi, one pixel per PDF point, so the
            // threshold of 600 refers to that scale.
            BufferedImage bild = new PDFRenderer(dokument).renderImage(0);
            int blau = 0;
            for (int x = 0; x < bild.getWidth(); x++) {
                for (int y = 0; y < bild.getHeight(); y++) {
                    int rgb = bild.getRGB(x, y);
                    // getRGB packs 0xAARRGGBB, so & 0xff is blue, and >> 16 and >> 8 select red
                    // and green. A pixel counts when blue exceeds 180 and red and green stay below
                    // 90, which also admits anti-aliased edge pixels.
                    if ((rgb & 0xff) > 180 && (rgb >> 16 & 0xff) < 90 && (rgb >> 8 & 0xff) < 90) {
                        blau++;
                    }
                }
            }
            assertTrue(blau > 600, "blaue Punkte: " + blau);
        }
    }

    private static double zahl(String json, String schlüssel) {
        // The key sits between quotes, so "N" matches neither "N Jahr" nor "MN". Exactly one space
        // must stand on each side of the colon. Digits, minus, dot and E are accepted, and only
        // the first match is used.
        Matcher treffer = Pattern.compile("\"" + schlüssel + "\" : ([-0-9.E]+)").matcher(json);
        assertTrue(treffer.find(), json);
        return Double.parseDouble(treffer.group(1));
    }
}
