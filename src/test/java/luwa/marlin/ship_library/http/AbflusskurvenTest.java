/*
 * Tests the running service end to end through Dienst.get for discharge-curve lists, PDF tables,
 * charts, validity periods, measurements and yearly statistics. The assertions check exact text
 * fragments in the fixed test data for stations 3301 and 3302 and curves 1 to 3. PDF output is
 * checked as extracted text, page counts or rendered pixels. bild turns a one-page chart into an
 * RGB array so two charts can be compared, and sichtbarerText reads only the text inside a page's
 * media box.
 */
package luwa.marlin.ship_library.http;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Optional;

import luwa.marlin.ship_library.model.Messart;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripperByArea;
import org.junit.jupiter.api.Test;

/**
 * Abflusskurven (Liste, Tafel, Grafik, Gültigkeiten) und Abflussmessungen über den gestarteten Dienst.
 */
class AbflusskurvenTest {

    @Test
    void listeDerAktuellenKurveMitZentimeterwerten() throws Exception {
        String text = Dienst.get("/current_curve_values?station=3301&user_id=1").text();
        assertTrue(text.startsWith("Kurventabelle von AK 2012\tAktuell gültig seit 01.11.2012\n"), text);
        // At 45 cm the discharge is 0,582 m³/s, written with a German decimal comma. The same
        // value appears in column 5 of row 40 in the table test, so the list and the table agree.
        assertTrue(text.contains("\n45\t0,582\n"), text);
    }

    @Test
    void listeEinerKurveInNhnMitPegelnullpunktAmEndeIhrerGültigkeit() throws Exception {
        String text = Dienst.get("/curve_values?curve_id=1&user_id=1&nhn=true").text();
        assertTrue(text.startsWith("Kurventabelle von AK 1979\t\n"), text);
        // The NHN rows step by 0,1 m. 312,778 has the same discharge, 0,113, as the 30 cm row of
        // this curve's table, so the rows equal centimetres plus 312,478 m.
        assertTrue(text.contains("Gültig ab: 01.11.1979 00:00\nW NHN+m\tQ in m³/s\n312,678\t0,000\n312,778\t0,113\n"), text);
        assertTrue(Dienst.get("/current_curve_values?station=3301&user_id=1&nhn=true").text().contains("Gültig ab: 01.01.2016 00:00\n"));
    }

    @Test
    void tafelDerAktuellenKurveFülltDieZentimeterspalten() throws Exception {
        Dienst.Antwort antwort = Dienst.get("/current_curve_table?station=3301&user_id=1");
        // PDF responses still carry the charset parameter in their content type.
        assertEquals("application/pdf; charset=UTF-8", antwort.contentType());
        String text = antwort.pdfText();
        assertTrue(text.contains("Abflusskurventafel zu AK 2012 in m³/s(Aktuell gültig seit 01.11.2012)"), text);
        // Zeile 40 cm, Spalten 0 bis 9: Q für W = 40 … 49 cm
        assertTrue(text.contains("\n40 0,365 0,405 0,446 0,490 0,535 0,582 0,631 0,682 0,735 0,789\n"), text);
        assertEquals(2, antwort.seiten());
    }

    @Test
    void nhnTafelBrichtDieSeitenUmWieDieZentimetertafel() throws Exception {
        // AK 2012 über NHN: 49 Zeilen von 312,678 bis 317,478 m, jede auf der Fläche einer der beiden Seiten
        try (PDDocument dokument = PDDocument.load(Dienst.get("/curve_table?curve_id=2&user_id=1&nhn=true").body())) {
            assertEquals(2, dokument.getNumberOfPages());
            // Each page is read separately, so the test can check where one page ends and the next
            // begins.
            String ersteSeite = sichtbarerText(dokument.getPage(0)), zweiteSeite = sichtbarerText(dokument.getPage(1));
            // The first page ends at 315,678 and the second starts at 315,778, so the break loses
            // and repeats no row. The row 317,478 holds a single value, 186. The shown discharges
            // keep fewer decimals as they grow: 0,000, then 75,6, then 186.
            assertTrue(ersteSeite.contains("\n312,678 0,000 0,000 0,000 0,002 ") && ersteSeite.endsWith("\n315,678 75,6 76,1 76,6 77,1 77,6 78,1 78,6 79,0 79,5 80,0\n"), ersteSeite);
            assertTrue(zweiteSeite.startsWith("315,778 80,5 ") && zweiteSeite.endsWith("\n317,478 186\n"), zweiteSeite);
        }
    }

    @Test
    void zentimetertafelSetztDiePositivenZeilenUnterDenNegativenFort() throws Exception {
        // AK 1990 (3303) von -300 bis 60 cm: die negativen Zeilen reichen auf die zweite Seite, 0 bis 60 cm folgen dort
        try (PDDocument dokument = PDDocument.load(Dienst.get("/curve_table?curve_id=3&user_id=1").body())) {
            assertEquals(2, dokument.getNumberOfPages());
            String zweiteSeite = sichtbarerText(dokument.getPage(1));
            // Row -10 covers -10 to -1 cm, and row 0 follows at once. This shows that the negative
            // rows ascend toward zero before the positive rows continue on the same page.
            assertTrue(zweiteSeite.startsWith("-30 20,8 ") && zweiteSeite.contains("\n-10 23,2 23,3 23,4 23,6 23,7 23,8 23,9 24,1 24,2 24,3\n"
                    + "0 24,4 24,6 24,7 24,8 25,0 25,1 25,2 25,3 25,5 25,6\n10 25,7 ") && zweiteSeite.endsWith("\n60 32,4\n"), zweiteSeite);
        }
    }

    @Test
    void nhnTafelMitNegativenUndPositivenWasserständenOhneLücke() throws Exception {
        // AK 1990 über NHN von -0,255 bis 3,345 m: die Zeile -0,055 reicht bis +0,035 m, die nächste beginnt bei 0,045 m
        try (PDDocument dokument = PDDocument.load(Dienst.get("/curve_table?curve_id=3&user_id=1&nhn=true").body())) {
            String ersteSeite = sichtbarerText(dokument.getPage(0));
            // Each row holds ten columns of 0,01 m. Row -0,155 ends at -0,065, which is just below
            // where row -0,055 begins.
            assertTrue(ersteSeite.contains("\n-0,155 0,305 0,329 0,355 0,381 0,408 0,435 0,463 0,492 0,522 0,552\n"
                    + "-0,055 0,583 0,614 0,646 0,679 0,712 0,746 0,780 0,815 0,851 0,887\n0,045 0,923 0,961 0,998 "), ersteSeite);
        }
    }

    @Test
    void tafelEinerAbgelöstenKurveOhneGültigkeitshinweis() throws Exception {
        String text = Dienst.get("/curve_table?curve_id=1&user_id=1").pdfText();
        assertTrue(text.contains("Abflusskurventafel zu AK 1979 in m³/s\n"), text);
        // Rows 30 and 40 each show only column 0. The NHN list of the same curve also steps by 0,1
        // m.
        assertTrue(text.contains("\n30 0,113\n40 0,423\n"), text);
    }

    @Test
    void grafikDerAktuellenKurveIstDieVonAk2012() throws Exception {
        int[] aktuelle = bild("/current_curve_chart?station=3301");
        // Raw RGB pixels are compared, so the current chart for 3301 must match curve 2 pixel for
        // pixel and differ from curve 1.
        assertArrayEquals(bild("/curve_chart?curve_id=2"), aktuelle);
        assertFalse(java.util.Arrays.equals(bild("/curve_chart?curve_id=1"), aktuelle));
    }

    @Test
    void gültigkeitenNeuesteZuerst() throws Exception {
        String text = Dienst.get("/validities?station=3301&user_id=1").text();
        // Periods are listed newest first. The open end of the current curve and the empty
        // transition column appear as empty fields between tabs.
        assertTrue(text.endsWith("Von\tBis\tKurve\tÜbergang\n"
                + "01.11.2012 00:00\t\tAK 2012\t\n"
                + "01.11.1979 00:00\t01.11.2012 00:00\tAK 1979\t\n"), text);
    }

    @Test
    void messungenInNhnMitPrüfstatusUndQualität() throws Exception {
        String text = Dienst.get("/measurements?station=3301&user_id=1&nhn=true").text();
        // The zero point is printed with two decimals together with its height-system text, while
        // W in NHN has three decimals.
        assertTrue(text.contains("\n12.07.2020 10:00\t315,548\t71,3\t62,9\t1,134\t24,14\t312,48 NHN+m DHHN2016 (HS170)\t22\t"
                + "geprüft\tgut\tADCP\tPegelprofil\t\t\t306\t308\t"), text);
        assertTrue(text.contains("\n12.01.2021 10:00\t313,498\t6,02\t10,96\t0,549\t20,04\t312,48 NHN+m DHHN2016 (HS170)\t22\tungeprüft\tgut\t"), text);
    }

    @Test
    void messungenOhneAbflussnullAndereStelleUndMaskiertesTrennzeichen() throws Exception {
        String text = Dienst.get("/measurements?station=3302&user_id=1&separator=semicolon").text();
        // With separator=semicolon, the remark is expected with '|' in the place where the
        // separator would otherwise split the field.
        assertTrue(text.contains("\n04.06.2019 09:30;49;0,412;1,52;0,271;6,4;455,23 NHN+m DHHN2016 (HS170);;geprüft;mittel;"
                + "Einpunktmessung;Brücke oberhalb;;Kolk am rechten Ufer| Sohle verkrautet\n"), text);
        assertTrue(text.contains(";ADCP;andere Stelle;;\n"), text);
    }

    @Test
    void jedeMessartÜberIhrenSchlüsselAuffindbar() {
        for (Messart messart : Messart.values()) {
            // Each constant's key must lead back to that same constant, so two constants sharing
            // one key would make this assertion fail.
            assertEquals(Optional.of(messart), Messart.fromKey(messart.key()));
        }
    }

    @Test
    void statistikZähltJeAbflussjahrUndMessstelle() throws Exception {
        // The stations are requested as 3302,3301 but listed as 3301 then 3302. Each row ends with
        // the three yearly counts and their total: 6+6+6=18 and 1+2+0=3.
        String text = Dienst.get("/abflussmessungen_statistik?stations=3302,3301&start_year=2019&end_year=2021").text();
        // 3301: Messung 100 im Namensraum 1 zählt nicht; 3302: Messung vom 31.10.2020 23:30 zählt zu 2020
        assertTrue(text.endsWith("\tGesamtzeitraum 2019-2021\n"
                + "3301\tTalheim\tMarl\tLandespegel\tLand – Landesamt für Umwelt\tDienststelle Talheim\tSchreibpegel\t6\t6\t6\t18\n"
                + "3302\tOberau\tAuer Bach\tLandespegel\tWasserverband Marl\tDienststelle Oberau\tWasserstandspegel\t1\t2\t0\t3\n"), text);
    }

    @Test
    void abflussjahrBeginntAmErstenNovember() throws Exception {
        // Kalenderjahr 2015: sechs Messungen (Januar bis November), Abflussjahr 2015: fünf
        assertTrue(Dienst.get("/abflussmessungen_statistik?stations=3301&start_year=2015&end_year=2015").text()
                .endsWith("\tSchreibpegel\t5\t5\n"));
    }

    @Test
    void ohneGültigeKurveDieHinweisseite() throws Exception {
        for (String pfad : new String[] {"/current_curve_values?station=3302&user_id=1",
                "/current_curve_table?station=3302&user_id=1", "/current_curve_chart?station=3302"}) {
            // Stations without a valid curve get a 200 HTML notice even from the PDF endpoints.
            Dienst.Antwort antwort = Dienst.get(pfad);
            assertEquals(200, antwort.status(), pfad);
            assertEquals("text/html; charset=UTF-8", antwort.contentType(), pfad);
            assertEquals("keine gültige Abflusskurve\n", antwort.text(), pfad);
        }
    }

    private static int[] bild(String pfad) throws Exception {
        Dienst.Antwort antwort = Dienst.get(pfad);
        assertEquals("application/pdf; charset=UTF-8", antwort.contentType(), pfad);
        try (PDDocument dokument = PDDocument.load(antwort.body())) {
            assertEquals(1, dokument.getNumberOfPages(), pfad);
            // The page is rendered at scale 0.5, which keeps the pixel array small while staying
            // identical for identical charts.
            BufferedImage seite = new PDFRenderer(dokument).renderImage(0, 0.5f);
            // The pixels come back in row-major order, with the scan size equal to the image
            // width.
            return seite.getRGB(0, 0, seite.getWidth(), seite.getHeight(), null, 0, seite.getWidth());
        }
    }

    /** Text, der innerhalb der Seitenfläche steht, Leerraum zusammengefasst. */
    private static String sichtbarerText(PDPage seite) throws Exception {
        PDFTextStripperByArea bereich = new PDFTextStripperByArea();
        // The region is the whole media box, so text placed outside the page area does not count.
        bereich.addRegion("Seite", new Rectangle2D.Float(0, 0, seite.getMediaBox().getWidth(), seite.getMediaBox().getHeight()));
        bereich.extractRegions(seite);
        // Runs of spaces are merged and a space before a newline is dropped, so each table row
        // reads as "value value …\n".
        return bereich.getTextForRegion("Seite").replaceAll(" +", " ").replace(" \n", "\n");
    }
}
