/*
 * Requests chart PDFs and measures the drawn curve rather than text. linie fetches a chart,
 * requires a one-page PDF and replays the page's drawing operators through a
 * PDFGraphicsStreamEngine. Every subpath stroked in the requested colour is collected as a stroke,
 * and the black stroke is taken as the plot frame. Linie maps points into 0..1 of that frame, so
 * tests can check where a stroke starts or ends as a fraction of the time axis. Point counts are
 * summed over all strokes, and a gap in the data shows as a further stroke.
 */
package luwa.marlin.ship_library.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.contentstream.PDFGraphicsStreamEngine;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImage;
import org.junit.jupiter.api.Test;

/**
 * Die Ganglinien als PDF (/month_chart, /year_chart, /time_chart), nachgemessen an den Pfaden der Seite (die Schrift ist als Umriss gezeichnet).
 */
class GrafikTest {

    @Test
    void monatsgrafikZeichnetJedeStundeDesMonatsInDerGewähltenFarbe() throws Exception {
        // 3301 Q, Juni 2020 in Stundenmitteln: 720 Stunden, am 15.06. 06–12 Uhr ohne Abfluss
        Linie linie = linie("/month_chart?station=3301&year=2020&month=6&parameter=q&color=00ff00&resolution=1h", "00ff00");
        // 720 hourly means minus the six hours from 06 to 12 on 15 June leaves 714 points, and the
        // gap splits the line into two strokes.
        assertEquals(714, linie.punkte());
        assertEquals(2, linie.züge().size());
        assertEquals(0, linie.x(linie.züge().get(0).get(0)), 1e-4);
        List<Point2D> letzterZug = linie.züge().get(1);
        // The last hourly value has index 719 of 720, so with the first at x = 0 the line ends one
        // hour short of the right edge: 719 / 720 ≈ 0.9986.
        assertEquals(719 / 720.0, linie.x(letzterZug.get(letzterZug.size() - 1)), 1e-4);
    }

    @Test
    void jahresgrafikÜberDasAbflussjahrMitVorgänger() throws Exception {
        // Abflussjahr 1990 = 01.11.1989–31.10.1990; verkettet mit 3300, dem vom 01. bis 14.02.1990 die Werte fehlen
        Linie linie = linie("/year_chart?station=3301&year=1990&parameter=q&color=ff0000&resolution=1d&with_pre=true", "ff0000");
        assertEquals(2, linie.züge().size());
        assertEquals(0, linie.x(linie.züge().get(0).get(0)), 1e-4);
        // The runoff year starts on 1 November 1989, and 30 + 31 + 31 + 14 = 106 days precede 15
        // February. So the stroke after the predecessor's gap starts at day 106 of 365.
        assertEquals(106 / 365.0, linie.x(linie.züge().get(1).get(0)), 1e-4);
    }

    @Test
    void zeitgrafikUnterEinemJahrÜberNHNMitWMinUndWMax() throws Exception {
        // 3301 W im März 2020: 2976 Viertelstundenwerte von 91 bis 107 cm über dem Pegelnullpunkt 312,478 m (HS170)
        Linie linie = linie("/time_chart?station=3301&start=2020-03-01&end=2020-03-31&parameter=w&color=0000ff&nhn=true&w_min=313&w_max=314", "0000ff");
        assertEquals(2976, linie.punkte());
        List<Point2D> punkte = linie.züge().get(0);
        // The frame spans w_min 313 m to w_max 314 m. 91 to 107 cm over the gauge zero 312.478 m
        // gives 313.388 to 313.548 m, which is 0.388 to 0.548 of the frame height.
        assertEquals(0.388, punkte.stream().mapToDouble(linie::y).min().orElseThrow(), 1e-3);
        assertEquals(0.548, punkte.stream().mapToDouble(linie::y).max().orElseThrow(), 1e-3);
    }

    @Test
    void zeitgrafikBisEinJahrInViertelstundenwertenDarüberInTagesmitteln() throws Exception {
        // 3301 W 2019: 35040 Viertelstundenwerte; ein Tag mehr ist ein Jahr und bekommt Tagesmittel (366 Tage)
        assertEquals(35040, linie("/time_chart?station=3301&start=2019-01-01&end=2019-12-31&parameter=w&color=0000ff", "0000ff").punkte());
        assertEquals(366, linie("/time_chart?station=3301&start=2019-01-01&end=2020-01-01&parameter=w&color=0000ff", "0000ff").punkte());
    }

    @Test
    void vorgängerNurFürAbflussUndNurAufWunsch() throws Exception {
        // 3301 selbst hat 1990 weder bei W noch bei Q eine Lücke, nur der Vorgänger 3300
        assertEquals(1, linie("/year_chart?station=3301&year=1990&parameter=q&color=ff0000&resolution=1d", "ff0000").züge().size());
        assertEquals(1, linie("/year_chart?station=3301&year=1990&parameter=w&color=ff0000&resolution=1d&with_pre=true", "ff0000").züge().size());
    }

    @Test
    void unbekannteAuflösungIstEinFehlerUndOhneWerteBleibtDieSeiteLeer() throws Exception {
        assertEquals(500, Dienst.get("/month_chart?station=3301&year=2020&month=3&parameter=w&color=0000ff&resolution=5m").status());
        assertEquals(500, Dienst.get("/year_chart?station=3301&year=2020&parameter=w&color=0000ff&resolution=5m").status());
        // 3302 misst keinen Abfluss
        assertEquals(0, linie("/time_chart?station=3302&start=2020-01-01&end=2020-03-31&parameter=q&color=0000ff", "0000ff").punkte());
    }

    /** Züge der Linie und Zeichenfläche (der schwarze Rahmen); x und y geben die Lage eines Punkts darin von 0 bis 1. */
    private record Linie(List<List<Point2D>> züge, Rectangle2D fläche) {
        /**
         * Sums over all strokes, so a gap that splits the curve does not change the total.
         */
        int punkte() {
            return züge.stream().mapToInt(List::size).sum();
        }

        double x(Point2D punkt) {
            // 0 is the frame's left edge and 1 its right edge. If no black stroke was seen, the
            // frame stays empty with width 0, and the division gives infinity or NaN.
            return (punkt.getX() - fläche.getMinX()) / fläche.getWidth();
        }

        double y(Point2D punkt) {
            // PDF user space grows upwards, so 0 is the bottom edge of the frame and higher water
            // levels give larger fractions.
            return (punkt.getY() - fläche.getMinY()) / fläche.getHeight();
        }
    }

    /** Fragt die Grafik ab und liest die Pfade der einen Seite: die in der Farbe (RRGGBB) gezogenen und den schwarzen Rahmen. */
    private static Linie linie(String anfrage, String farbe) throws Exception {
        Dienst.Antwort antwort = Dienst.get(anfrage);
        assertEquals(200, antwort.status());
        assertTrue(antwort.contentType().startsWith("application/pdf"), antwort.contentType());
        assertEquals(1, antwort.seiten());
        // Strokes and frame are filled from inside the anonymous engine, which can only use
        // effectively final locals. So the frame is changed in place rather than reassigned.
        List<List<Point2D>> züge = new ArrayList<>();
        Rectangle2D fläche = new Rectangle2D.Double();
        try (PDDocument dokument = PDDocument.load(antwort.body())) {
            PDPage seite = dokument.getPage(0);
            new PDFGraphicsStreamEngine(seite) {
                // Holds the subpaths of the path being built. Each moveTo opens a new one, and
                // every painting operator empties the list, so each stroke sees only its own
                // subpaths.
                private final List<List<Point2D>> pfad = new ArrayList<>();
                private Point2D aktuell;

                @Override
                public void moveTo(float x, float y) {
                    pfad.add(new ArrayList<>());
                    // The starting point is added through lineTo, so it is both stored in the new
                    // subpath and made the current point.
                    lineTo(x, y);
                }

                @Override
                public void lineTo(float x, float y) {
                    aktuell = new Point2D.Float(x, y);
                    pfad.get(pfad.size() - 1).add(aktuell);
                }

                @Override
                public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {
                    // A curve is reduced to its end point and its control points are dropped, so
                    // each curve segment counts as one point.
                    lineTo(x3, y3);
                }

                @Override
                public void strokePath() throws IOException {
                    int rgb = getGraphicsState().getStrokingColor().toRGB();
                    // The stroking colour is compared as packed 0xRRGGBB with the requested hex
                    // colour; for example, 00ff00 parses to 65280. A match copies every subpath,
                    // so a stroke with several moveTo calls becomes several strokes.
                    if (rgb == Integer.parseInt(farbe, 16)) {
                        züge.addAll(pfad);
                    } else if (rgb == 0) {
                        // Points 0 and 2 of the first subpath are opposite corners of a frame
                        // drawn with moveTo and lineTo; appendRectangle adds nothing. A later
                        // black stroke overwrites the frame.
                        fläche.setFrameFromDiagonal(pfad.get(0).get(0), pfad.get(0).get(2));
                    }
                    endPath();
                }

                @Override
                public void endPath() {
                    pfad.clear();
                    aktuell = null;
                }

                @Override
                public void fillPath(int regel) {
                    // Filled shapes, such as lettering drawn as outlines, are discarded without
                    // being measured.
                    endPath();
                }

                @Override
                public void fillAndStrokePath(int regel) {
                    endPath();
                }

                @Override
                public Point2D getCurrentPoint() {
                    // null before the first moveTo and after each painted path, since endPath
                    // resets it.
                    return aktuell;
                }

                @Override
                public void appendRectangle(Point2D p0, Point2D p1, Point2D p2, Point2D p3) {}

                @Override
                public void closePath() {}

                @Override
                public void clip(int regel) {}

                @Override
                public void drawImage(PDImage bild) {}

                @Override
                public void shadingFill(COSName name) {}
            }.processPage(seite);
        }
        return new Linie(züge, fläche);
    }
}
