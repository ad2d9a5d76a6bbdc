/*
 * Checks list and table routes against values from the sample data. liste wraps /export_list for
 * station 3301 and user 1 and requires status 200. zellen turns an HTML reply into a single run of
 * cells split by |, so table rows can be matched as short strings whatever the markup and
 * whitespace. enthält asserts each substring and prints the whole reply when one is missing. In
 * the text exports seen here, a missing value reads -999, and the last field says whether the
 * value is checked (ja or nein).
 */
package luwa.marlin.ship_library.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Zeitreihenlisten und -tabellen des Dienstes (Liste, Notizen, Bemerkungen, Prüfungen, Datenbestand, Monats- und Jahrestabelle).
 */
class ListenTest {

    private static String liste(String anfrage) throws Exception {
        // The query is appended after a fixed &, so it must not start with ? or &.
        Dienst.Antwort antwort = Dienst.get("/export_list?stations=3301&user_id=1&" + anfrage);
        assertEquals(200, antwort.status(), anfrage);
        return antwort.text();
    }

    /** HTML als Zellenfolge "|a|b|…", ohne Leerraum um die Tags. */
    private static String zellen(String pfad) throws Exception {
        Dienst.Antwort antwort = Dienst.get(pfad);
        assertEquals(200, antwort.status(), pfad);
        assertTrue(antwort.contentType().startsWith("text/html"), antwort.contentType());
        // Each tag, together with the whitespace around it, becomes |, and runs of | then
        // collapse. For example, "<tr> <td>MW</td><td>100 cm</td>" becomes "|MW|100 cm|".
        return antwort.text().replaceAll("\\s*<[^>]+>\\s*", "|").replaceAll("\\|+", "|");
    }

    private static void enthält(String text, String... teile) {
        for (String teil : teile) {
            assertTrue(text.contains(teil), teil + " fehlt in:\n" + text);
        }
    }

    // Je Route eine Zahl aus den Beispieldaten

    @Test
    void listeDerTagesmittel() throws Exception {
        // Tagesmittel 3301 W am 01./02.05.2021: 87,57 und 84,61 cm, 2021 ungeprüft
        enthält(liste("start=2021-05-01&end=2021-05-02&parameter=w&product=dayMean"),
                "Tagesmittel\tZeitbezug MEZ\tWasserstand in cm", "\n01.05.2021\t88\tnein\n02.05.2021\t85\tnein\n");
    }

    @Test
    void pegelnotizenVonHauptUndRedundanzsystem() throws Exception {
        String text = Dienst.get("/notes?station=3301&start=2021-05-01&end=2021-05-31&user_id=2").text();
        enthält(text, "Herausgeber: Dienststelle Talheim",
                "\n10.05.2021 08:00\tHS\t\t2\tSonde verschlammt, Werte aus Redundanzsystem\n",
                "\n12.05.2021 09:30\t\tRS\t1\tRedundanzsonde gereinigt\n");
        assertFalse(text.contains("Lattenpegel abgelesen"), "Notiz vom März außerhalb des Zeitraums");
    }

    @Test
    void bemerkungstexteOhneGelöschte() throws Exception {
        enthält(Dienst.get("/comments?station=3301&start=2020-01-01&end=2020-12-31&parameter=q").text(),
                "\tQ\t15.06.2020 06:00\t15.06.2020 12:00\tDienststelle Talheim\tAusfall\tNein\tQ nicht berechnet, Kurve wird geprüft\n");
        // Without a separator the same fields are split by tabs; separator=semicolon switches them
        // to ;.
        String w = Dienst.get("/comments?station=3301&start=2021-01-01&end=2021-12-31&parameter=w&separator=semicolon").text();
        enthält(w, ";W;10.05.2021 00:00;12.05.2021 00:00;Dienststelle Talheim;Korrektur;Ja;Werte aus Redundanzsystem übernommen");
        assertFalse(w.contains("gelöschte Bemerkung"), w);
    }

    @Test
    void datenprüfungenDerDigitalisierung() throws Exception {
        enthält(Dienst.get("/datenpruefung?station=3300&start=1990-01-01&end=1990-12-31&type=scan").text(),
                "3300\tTalheim alt\tMarl\tLandespegel\tLand – Landesamt für Umwelt\tDienststelle Talheim\tDigitalisierung\t"
                        + "01.11.1979 00:00\t01.01.1996 00:00\tDienststelle Talheim\t01.06.2001 08:00\tPegelbögen digitalisiert und geprüft");
    }

    /**
     * The 2003 gap of 8 daily values, 05. to 12.08., is shown start to start. The 24 quarter-hours
     * of 15.06.2020 run from 06:00 to 11:45, the start of the last missing interval (6 h × 4).
     */
    @Test
    void datenbestandMitLückenJeRaster() throws Exception {
        // Q-Lücken: 8 Tageswerte 2003 (Raster 1 Tag) und 24 Viertelstunden 2020 (Raster 15 min), je ein Bereich
        enthält(zellen("/data_statistics?station=3301&parameter=q"), "|Datenbestand Q von 3301 Talheim - Marl|",
                "|Daten ab:|01.11.1979|", "|Daten bis:|31.12.2021|",
                "|05.08.2003 00:00 - 12.08.2003 00:00|15.06.2020 06:00 - 15.06.2020 11:45|");
    }

    /**
     * The rows are matched in the form zellen produces. MW 99,99 rounds to 100 cm and NW 91,31 to
     * 91 cm.
     */
    @Test
    void monatstabelleDerStundenwerte() throws Exception {
        // März 2020: Tagesmittel 91,31 (25.) bis 106,80, Mittel 99,99; Tageshöchstwert 107 am 20.03. 04:45
        enthält(zellen("/month_list_hourly?station=3301&year=2020&month=3&parameter=w&user_id=1"),
                "|01.03.|So|100|00:00|100|99|99|99|", "|NW(TM)|91 cm|am 25.03.2020|", "|MW|100 cm|", "|HW|107 cm|am 20.03.2020 04:45 Uhr|");
    }

    /**
     * The columns start with November because runoff year 2020 runs from November 2019 to October
     * 2020. Values are shown to three significant digits: 13,38 becomes 13,4 and 71,826 becomes
     * 71,8.
     */
    @Test
    void jahrestabelleDesAbflussjahres() throws Exception {
        // Abflussjahr 2020 (Nov 2019 bis Okt 2020): MQ Januar 13,38, HQ 71,826 am 20.01. 18:45
        enthält(zellen("/year_list?station=3301&year=2020&parameter=q&user_id=1"),
                "|Tag|Nov|Dez|Jan|", "|MQ|3,14|4,84|13,4|6,81|", "|HQ|4,57|6,07|71,8|", "|1. Scheitel|71,8|70,9|Datum|20.|18:45|");
    }

    // Regeln der Listen

    @Test
    void vorgängerNurFürAbflussUndMitFaktor() throws Exception {
        // 3300 hat 01.–14.02.1990 keine Werte; Faktor 1,0185 auch auf die Tagesmaxima aus der Sicht (3300: 1,935 -> 1,97)
        enthält(liste("start=1990-02-01&end=1990-02-01&parameter=q&product=dayMean&with_pre=true"), "\n01.02.1990\t-999\tnein\n");
        // Without with_pre the same day reads 3301's own value, 15,7, rather than -999 from the
        // predecessor's gap.
        enthält(liste("start=1990-02-01&end=1990-02-01&parameter=q&product=dayMean"), "\n01.02.1990\t15,7");
        // W is not chained: even with with_pre=true, 3301's own checked value is listed.
        enthält(liste("start=1990-02-01&end=1990-02-01&parameter=w&product=dayMean&with_pre=true"), "\n01.02.1990\t154\tja\n");
        // The predecessor's daily maximum 1,935 × 1,0185 = 1,9708, printed as 1,97.
        enthält(liste("start=1995-10-30&end=1995-10-30&parameter=q&product=dayMax&with_pre=true"), "\n30.10.1995 00:00\t1,97");
        enthält(liste("start=1995-06-01&end=1995-10-31&parameter=q&product=peak&with_pre=true"), "\n20.10.1995 00:00\t70,6");
    }

    /**
     * 70 cm over the gauge zero 455,231 m gives 455,931 m, printed as 455,93.
     */
    @Test
    void nhnAuchAusDerSichtDerTagesmaxima() throws Exception {
        // 3302 hat keine Tageshöchstwerte-Tabelle: 70 cm + PNP 455,231 m (HS170)
        enthält(Dienst.get("/export_list?stations=3302&user_id=1&start=2015-05-01&end=2015-05-01&parameter=w&product=dayMax&nhn=true").text(),
                "Wasserstand in NHN+m (HS170)", "\n01.05.2015 00:00\t455,93\tnein\n");
        enthält(zellen("/year_list?station=3302&year=2015&parameter=w&user_id=1&nhn=true"), "|HW|456,14|456,02|456,08|456,08|456,06|457,34|");
    }

    @Test
    void geprüftUndUnvollständigeMonate() throws Exception {
        // Q geprüft ab 01.11.1995; Monatswerte nur für vollständige Monate, Scheitel fehlt im Sommer 2008
        enthält(liste("start=1995-10-31&end=1995-11-01&parameter=q&product=dayMean"), "\n31.10.1995\t2,32  \tnein\n01.11.1995\t2,79  \tja\n");
        // Two days of May do not make a complete month, so its mean is -999. The next line covers
        // May and June in full and gets 3,28 for May.
        enthält(liste("start=2021-05-01&end=2021-05-02&parameter=q&product=monthMean"), "\n05.2021\t-999\tnein\n");
        enthält(liste("start=2021-05-01&end=2021-06-30&parameter=q&product=monthMean"), "\n05.2021\t3,28  \tnein\n06.2021\t3,68");
        // monthMax stamps each month's highest value with its own time, for example 02.01.2021
        // 05:00, not with the start of the month.
        enthält(liste("start=2021-01-01&end=2021-02-28&parameter=w&product=monthMax"), "\n02.01.2021 05:00\t310\tnein\n08.02.2021 20:45\t117");
        // Ending in ) and then the single 2008 row means that row is the last line and follows
        // directly on a line ending in ).
        assertTrue(liste("start=2007-01-01&end=2009-12-31&parameter=q&product=peakGaps").endsWith(")\n01.05.2008 00:00\t-999\tja\n"));
    }

    @Test
    void handSystemRedundanzUndWeitereGanglinien() throws Exception {
        // Systemwert 10:15:20 zählt zu 10:15; ohne Handwert -999; gelöschte Reihe gleichen Namens bleibt draußen
        enthält(liste("start=2021-03-01&end=2021-06-30&parameter=w&product=handAndSystem&separator=semicolon"),
                "\n02.03.2021 10:15;109;108;;\n10.05.2021 08:00;81;55;;\n12.05.2021 09:30;;;87;88\n01.06.2021 07:00;-999;69;;\n");
        // The series is chosen by name through temp_series. A missing reading inside the range, as
        // on 15.05., is listed as -999 rather than left out.
        enthält(liste("start=2021-05-14&end=2021-05-16&parameter=w&product=tempSeries&temp_series=Lattenpegel"),
                "Lattenpegel\tZeitbezug MEZ", ")\n14.05.2021 08:00\t87\tja\n15.05.2021 08:00\t-999\tja\n16.05.2021 08:00\t77\tja\n");
        enthält(liste("start=2021-05-01&end=2021-05-01&parameter=w&product=dayMax_redundant"), "\n01.05.2021 00:00\t91\tnein\n");
        enthält(liste("start=2021-05-11&end=2021-05-11&parameter=w&product=unbearbeitetHauptsystem"), "\n11.05.2021 11:45\t58\tnein\n11.05.2021 12:00\t83\tnein\n");
        // Rohdaten sind auch im geprüften Zeitraum ungeprüft
        enthält(liste("start=2020-05-01&end=2020-05-01&parameter=w&product=unbearbeitetRedundanzsystem"), "\n01.05.2020 00:00\t79\tnein\n");
        // Lists the W values for the quarter-hours when Q is missing on 15.06.2020, from 06:00
        // through 11:45.
        enthält(liste("start=2020-06-15&end=2020-06-15&parameter=w&product=fehlendeAbfluesse"), ")\n15.06.2020 06:00\t59\tja\n", "\n15.06.2020 11:45\t58\tja\n");
    }

    @Test
    void handUndSystemwerteMehrererMessstellenMitSpaltenJeMessstelle() throws Exception {
        // The four columns repeat for each requested station, so two stations give eight value
        // fields. 109 and 108 fill the first two, and the other six stay empty between tabs.
        String spalten = "\tHandwert\tSystemwert\tHandwert Redundanz\tSystemwert Redundanz";
        enthält(Dienst.get("/export_list?stations=3301,3302&user_id=1&start=2021-03-01&end=2021-03-31&parameter=w&product=handAndSystem").text(),
                "\nZeit" + spalten + spalten + "\n02.03.2021 10:15\t109\t108\t\t\t\t\t\t\n");
    }

    @Test
    void fehlerhafteAnfragen() throws Exception {
        // An unknown product and an unknown check type both give 500, while the missing end date
        // below gives 400.
        assertEquals(500, Dienst.get("/export_list?stations=3301&user_id=1&start=2021-05-01&end=2021-05-01&parameter=w&product=jahresmittel").status());
        assertEquals(500, Dienst.get("/datenpruefung?station=3301&start=2020-01-01&end=2020-12-31&type=pegel").status());
        Dienst.Antwort ohneEnde = Dienst.get("/export_list?stations=3301&user_id=1&start=2021-05-01&parameter=w&product=dayMean");
        assertEquals(400, ohneEnde.status());
    }
}
