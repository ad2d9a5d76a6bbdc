/*
 * Lays out a discharge curve as a landscape A4 PDF table of discharge values indexed by water
 * level. writeTo opens the first page and calls render, which writes the title and a four-row
 * header block. Depending on the reference height, render then writes a centimetre table
 * (writeTable) or a table in metres above NHN (writeTableNHN); any other reference height gets no
 * table. Both table paths key the curve's WQ pairs by water level, derive row numbers from the
 * keys and print rows of ten Q columns, starting new pages as space runs out. The row writers pass
 * the current page stream back up and store the next free y position in nextLineY, which the
 * second of two chained row calls reads.
 */
package luwa.marlin.ship_library.view.pdf;

import static luwa.marlin.ship_library.view.TabellenHeaderRenderModel.felder.*;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import luwa.marlin.ship_library.AbflusskurventafelModel;
import luwa.marlin.ship_library.model.Abflusskurve;
import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.model.value.NHNTransformationOfTimestampedValues;
import luwa.marlin.ship_library.model.value.WQWert;
import luwa.marlin.ship_library.util.math.IntegerArithmetic;
import luwa.marlin.ship_library.view.TabellenHeaderRenderModel;
import luwa.marlin.ship_library.view.pdf.helpers.Rendering;
import luwa.marlin.ship_library.view.text.Abflusskurvenliste;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;
import luwa.marlin.web.OutputView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Used to display and export an abflusskurve to PDF.
 */
public class Abflusskurventafel implements OutputView {
    private final AbflusskurventafelModel model;
    private final WasserstandBezugshuf6he wasserstandBezugshöhe;

    public Abflusskurventafel(AbflusskurventafelModel model,
                              WasserstandBezugshuf6he wasserstandBezugshöhe) {
        this.model = model;
        this.wasserstandBezugshöhe = wasserstandBezugshöhe;
    }

    @Override
    public String name() {
        return "Abflusskurventafel";
    }

    @Override
    public String contentType() {
        return "application/pdf";
    }

    @Override
    public String charset() {
        return "UTF-8";
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // The stream render returns belongs to the last page written and is closed here, and the
        // inner try closes the first page's stream; both close before document.save.
        try (PDDocument document = new PDDocument()) {
            PDPage page = newPage();
            document.addPage(page);
            try (PDPageContentStream firstPageContent = new PDPageContentStream(document, page)) {
                PDPageContentStream lastPageContent = render(document, firstPageContent);
                if (lastPageContent != null)
                    lastPageContent.close();
            }
            document.save(out);
        }
    }

    /**
     * Helvetica is used for labels and header text and its bold cut for the title and the row and
     * column headings. Courier is used for the Q values, whose fixed width keeps padded numbers
     * aligned in their columns.
     */
    private static final PDFont font = PDType1Font.HELVETICA;
    private static final PDFont boldFont = PDType1Font.HELVETICA_BOLD;
    private static final PDFont fixedFont = PDType1Font.COURIER;

    /**
     * Left edge in PDF units for the title, header block and table; most x positions are offsets
     * from it.
     */
    private static final int leftBound = 62;

    private static PDPage newPage() {
        // Swapping A4's width and height gives a landscape page about 842 units wide and 595 high,
        // which fits the table rule ending at leftBound + 700 and the title at y 570.
        return new PDPage(new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth()));
    }

    /**
     * Returns the stream of the page the last row landed on, which differs from the given
     * first-page stream when the table spans pages; for an unhandled reference height it returns
     * the given stream unchanged.
     */
    private PDPageContentStream render(PDDocument document, PDPageContentStream content) throws IOException {
        überschrift(content);
        kopfinformationen(content);
        Abflusskurve abflusskurve = model.abflusskurve();
        if (wasserstandBezugshöhe == WasserstandBezugshuf6he.CentimeterÜberAktuellemPegelnullpunkt)
            return writeTable(document, content, abflusskurve);
        else if (wasserstandBezugshöhe == WasserstandBezugshuf6he.MeterÜberNHNnachHS170)
            return writeTableNHN(document, content, abflusskurve, model.nhnTransformation());
        else
            return content;
    }

    /**
     * Schreibt den Titel der Tafel mit optionalem Gültigkeitshinweis.
     */
    private void überschrift(PDPageContentStream content) throws IOException {
        Abflusskurve abflusskurve = model.abflusskurve();
        content.setFont(boldFont, 9);
        String gültigkeitshinweis =
                Abflusskurvenliste.textZuKurvengültigkeit(model.letzteGültigkeit());
        // A non-empty validity note is wrapped in parentheses and appended directly after "m³/s"
        // with no space between; an empty note leaves the title without it.
        if (gültigkeitshinweis.length() > 0)
            gültigkeitshinweis = "(" + gültigkeitshinweis + ")";
        String text = "Abflusskurventafel zu " + abflusskurve.name() + " in m³/s" + gültigkeitshinweis;
        Rendering.textAt(content, leftBound, 570, text);
    }

    private void kopfinformationen(PDPageContentStream content) throws IOException {
        TabellenHeaderRenderModel header = model.header();
        // Header layout: four rows 14 units apart from y 553 down to 511, and three label and
        // colon column pairs; in column 1 the label is at 62, the colon at 82, values at 111 and
        // units at 147.
        final float fontSize1 = 8, fontSize2 = 7, fontSizeBase = fontSize1;
        content.setFont(font, fontSize1);
        final int labelRow1Y = 553, labelRow2Y = 539, labelRow3Y = 525, labelRow4Y = 511;
        final int labelColumn1X = leftBound, colonColumn1X = leftBound + 20, xOffsetValue = 29, xOffsetUnit = 65;
        // The label A with a subscript Eo is drawn by writing Eo 6 units right, 2 units lower and
        // 2 points smaller, then restoring the 8-point font.
        Rendering.textAt(content, labelColumn1X, labelRow1Y, "A");
        content.setFont(font, fontSize1 - 2);
        Rendering.textAt(content, labelColumn1X + 6, labelRow1Y - 2, "Eo");
        content.setFont(font, fontSize1);
        Rendering.textAt(content, colonColumn1X, labelRow1Y, ":");
        Rendering.textAt(content, colonColumn1X + xOffsetValue, labelRow1Y,
                header.wertFür(einzugsgebiet), font, fontSize2);
        Rendering.textAt(content, colonColumn1X + xOffsetUnit, labelRow1Y,
                header.wertFür(einzugsgebiet_einheit), font, fontSizeBase);
        Rendering.textAt(content, labelColumn1X, labelRow2Y, "PNP");
        Rendering.textAt(content, colonColumn1X, labelRow2Y, ":  NN +");
        Rendering.textAt(content, colonColumn1X + xOffsetValue, labelRow2Y,
                header.wertFür(nullpunkt), font, fontSize2);
        Rendering.textAt(content, colonColumn1X + xOffsetUnit, labelRow2Y,
                header.wertFür(nullpunkt_einheit), font, fontSizeBase);
        Rendering.textAt(content, labelColumn1X, labelRow3Y, "Lage");
        Rendering.textAt(content, colonColumn1X, labelRow3Y, ":");
        Rendering.textAt(content, colonColumn1X + xOffsetValue, labelRow3Y,
                header.wertFür(lage), font, fontSize2);
        Rendering.textAt(content, colonColumn1X + xOffsetUnit, labelRow3Y,
                header.wertFür(lage_einheit), font, fontSizeBase);
        // The location's reference point is written 2 points smaller, 80 units right of the colon,
        // after the location unit.
        content.setFont(font, fontSize1 - 2);
        Rendering.textAt(content, colonColumn1X + 80, labelRow3Y,
                header.wertFür(lage_bezugspunkt));
        Rendering.textAt(content, labelColumn1X, labelRow4Y, "Pegelinhaber:", font, fontSizeBase);
        Rendering.textAt(content, colonColumn1X + xOffsetUnit, labelRow4Y,
                header.wertFür(pegelbetreiber), font, fontSize2);
        content.setFont(font, fontSize1);

        // Column 2 labels start at x 355 with the colon at 392, except Herausgeber, which starts
        // 10 units further left at 345.
        final int labelColumn2X = colonColumn1X + 273, colonColumn2X = labelColumn2X + 37, xOffsetValue2 = 5;
        Rendering.textAt(content, labelColumn2X, labelRow1Y, "Standort");
        Rendering.textAt(content, colonColumn2X, labelRow1Y, ":");
        Rendering.textAt(content, colonColumn2X + xOffsetValue2, labelRow1Y,
                header.wertFür(pegel), font, fontSize2);
        Rendering.textAt(content, labelColumn2X, labelRow2Y, "Gewässer", font, fontSizeBase);
        Rendering.textAt(content, colonColumn2X, labelRow2Y, ":");
        Rendering.textAt(content, colonColumn2X + xOffsetValue2, labelRow2Y,
                header.wertFür(gewässer), font, fontSize2);
        Rendering.textAt(content, labelColumn2X, labelRow3Y, "Teilgebiet", font, fontSizeBase);
        Rendering.textAt(content, colonColumn2X, labelRow3Y, ":");
        Rendering.textAt(content, colonColumn2X + xOffsetValue2, labelRow3Y,
                header.wertFür(teilgebiet), font, fontSize2);
        Rendering.textAt(content, labelColumn2X - 10, labelRow4Y, "Herausgeber", font, fontSizeBase);
        Rendering.textAt(content, colonColumn2X, labelRow4Y, ":");
        Rendering.textAt(content, colonColumn2X + xOffsetValue2, labelRow4Y,
                header.wertFür(herausgeber), font, fontSize2);

        // Column 3 labels start at x 550 with the colon at 592; its values are right-aligned so
        // they end at x 633.
        final int labelColumn3X = colonColumn2X + 158, colonColumn3X = labelColumn3X + 42;
        Rendering.textAt(content, labelColumn3X, labelRow1Y, "Nr.", font, fontSizeBase);
        Rendering.textAt(content, colonColumn3X, labelRow1Y, ":");
        Rendering.textRightAlignedAt(content, colonColumn3X + 41, labelRow1Y,
                header.wertFür(nr), font, fontSizeBase);
        Rendering.textAt(content, labelColumn3X, labelRow2Y, "Zeitbezug", font, fontSizeBase);
        Rendering.textAt(content, colonColumn3X, labelRow2Y, ":");
        Rendering.textRightAlignedAt(content, colonColumn3X + 41, labelRow2Y, "MEZ", font, fontSizeBase);
        Rendering.textAt(content, labelColumn3X, labelRow3Y, "Datenstand", font, fontSizeBase);
        Rendering.textAt(content, colonColumn3X, labelRow3Y, ":");
        Rendering.textRightAlignedAt(content, colonColumn3X + 41, labelRow3Y,
                header.wertFür(datenstand), font, fontSize2);
        Rendering.textAt(content, labelColumn3X, labelRow4Y, "Quelle", font, fontSizeBase);
        Rendering.textAt(content, colonColumn3X, labelRow4Y, ":");
        Rendering.textRightAlignedAt(content, colonColumn3X + 41, labelRow4Y,
                header.wertFür(quelle), font, fontSize2);
    }

    /**
     * Writes the centimetre table from y 480: column headings, a rule 8 units below them from x 63
     * to 762, then data rows starting near y 460.
     */
    private PDPageContentStream writeTable(PDDocument document, PDPageContentStream content, Abflusskurve abflusskurve)
            throws IOException {
        final int tableY = 480;
        writeColumnHeaders(content, tableY);
        final int tableHeadLineY = (tableY - 8);
        Rendering.drawLine(content,
                leftBound + 1, tableHeadLineY, leftBound + 700, tableHeadLineY);
        // Each WQ pair is keyed by its water level cast to int, which drops any fraction; a later
        // pair with the same whole value replaces the earlier one in the map, so only one Q per
        // centimetre is shown.
        Map<Integer, WQWert> buckets = new HashMap<>();
        for (WQWert value : abflusskurve.werte()) {
            buckets.put((int) value.W().wert(), value);
        }
        // Each key becomes a row number in tens of centimetres, taken as the helper's multiple of
        // ten divided by 10; a row number of 13 makes writeLines label the row 130 and look up
        // keys 130 to 139.
        List<Integer> lineNumbers = lineNumbersFromBucket(buckets);
        Optional<Integer> minLine = IntegerArithmetic.Minimum(lineNumbers);
        Optional<Integer> maxLine = IntegerArithmetic.Maximum(lineNumbers);
        PDPageContentStream currentPageContent = content;
        // An empty curve gives no row numbers, so no rows are written and the first page's stream
        // is returned.
        if (minLine.isPresent() && maxLine.isPresent()) {
            Integer min = minLine.get(), max = maxLine.get();
            final int x = leftBound + 48, y = tableY - 20;
            if (min < 0 && max >= 0) {
                // Negative und positive Wasserstände werden getrennt gerendert.
                currentPageContent = writeLines(document, currentPageContent, buckets, x, y, min, -1);
                // This second call must follow the first because it starts at the y position the
                // first one stored in nextLineY, which may already be on a later page.
                currentPageContent = writeLines(document, currentPageContent, buckets, x, nextLineY, 0, max);
            } else {
                currentPageContent = writeLines(document, currentPageContent, buckets, x, y, min, max);
            }
        }
        return currentPageContent;
    }

    /**
     * Rendere die Abflusskurventafel mit den Wasserständen über NHN (HS170).
     */
    private PDPageContentStream writeTableNHN(PDDocument document, PDPageContentStream content,
                                              Abflusskurve abflusskurve,
                                              NHNTransformationOfTimestampedValues transformation)
            throws IOException {
        final int tableY = 480;
        writeColumnHeadersNHN(content, tableY);
        final int tableHeadLineY = (tableY - 8);
        Rendering.drawLine(content,
                leftBound - 22, tableHeadLineY, leftBound + 700, tableHeadLineY);
        PDPageContentStream currentPageContent = content;
        try {
            // Keys are the transformed levels rounded to three decimals; because BigDecimal
            // equality and hashing depend on scale, writeLinesNHN also builds its lookup keys with
            // scale 3 so they match.
            Map<BigDecimal, WQWert> buckets = new HashMap<>();
            for (WQWert value : abflusskurve.werte()) {
                buckets.put(nhnWasserstandFür(transformation, value), value);
            }
            // Each key times 1000, cut toward zero, gives a row number in millimetres; 52.346 m
            // becomes 52346.
            List<Integer> lineNumbers = lineNumbersFromBucketNHN(buckets);
            Optional<Integer> minLine = IntegerArithmetic.Minimum(lineNumbers);
            Optional<Integer> maxLine = IntegerArithmetic.Maximum(lineNumbers);
            if (minLine.isPresent() && maxLine.isPresent()) {
                Integer min = minLine.get(), max = maxLine.get();
                final int x = leftBound + 48, y = tableY - 20;
                if (min < 0 && max >= 0) {
                    // Negative und positive Wasserstände werden getrennt gerendert.
                    currentPageContent = writeLinesNHN(document, currentPageContent, buckets, x, y, min, -1);
                    currentPageContent = writeLinesNHN(document, currentPageContent, buckets, x, nextLineY, Math.floorMod(min, 100), max);
                } else {
                    currentPageContent = writeLinesNHN(document, currentPageContent, buckets, x, y, min, max);
                }
            }
        } catch (NumberFormatException e) {
            Rendering.textAt(currentPageContent, leftBound, tableHeadLineY - 32,
                    "FEHLER: Evtl. fehlen NHN-Daten.", font, 10f);
        }
        return currentPageContent;
    }

    private BigDecimal nhnWasserstandFür(NHNTransformationOfTimestampedValues transformation, WQWert value) {
        // Applies the transformation to the raw level and rounds half-up to three decimals, so
        // 52.3456 becomes 52.346.
        return BigDecimal.valueOf(transformation.forValue(value.W().wert()))
                .setScale(3, RoundingMode.HALF_UP);
    }

    @SuppressWarnings("Convert2MethodRef")
    private List<Integer> lineNumbersFromBucket(Map<Integer, WQWert> buckets) {
        return buckets.keySet().stream()
                .map(wert -> (IntegerArithmetic.largestIntegerDivisibleBy10AndSmallerOrEqualTo(wert)) / 10)
                .collect(Collectors.toList());
    }

    @SuppressWarnings("Convert2MethodRef")
    private List<Integer> lineNumbersFromBucketNHN(Map<BigDecimal, WQWert> buckets) {
        return buckets.keySet().stream()
                .map(wert -> wert.multiply(new BigDecimal("1000"))
                        .setScale(0, RoundingMode.DOWN).intValue())
                .collect(Collectors.toList());
    }

    /**
     * Vertical step between table rows, in PDF units.
     */
    private static final int lineDistance = 14;

    /** Y-Position der Zeile nach der zuletzt von writeLines oder writeLinesNHN geschriebenen, auf deren letzter Seite. */
    private float nextLineY;

    /**
     * Prints rows minLine to maxLine, each labelled with line * 10 in bold and right-aligned at x.
     * Up to ten Q values follow, right-aligned 65 units apart, for keys line*10 + 0 to 9, and a
     * missing key leaves its cell blank. Rows whose number is a multiple of 5 get an extra 10
     * units above them, grouping the table every 50 cm.
     */
    private PDPageContentStream writeLines(PDDocument document, PDPageContentStream content, Map<Integer, WQWert> buckets, float x, float y,
                                           Integer minLine, Integer maxLine) throws IOException {
        PDPageContentStream currentPageContent = content;
        for (Integer line = minLine; line <= maxLine; line++) {
            float curX = x;
            if (line % 5 == 0)
                y -= 10;
            Rendering.textRightAlignedAt(currentPageContent, (int) curX, (int) y,
                    String.valueOf(line * 10), boldFont, 8);
            for (int i = 0; i < 10; i++) {
                WQWert value = buckets.get(i + line * 10);
                curX = curX + 65;
                if (value == null)
                    continue;
                String formattedValue = Parameter.q.formatValuePadded(value.Q())
                        .replace("\u2007\u2007", " ").replace(" ", " ");
                Rendering.textRightAlignedAt(currentPageContent, (int) curX, (int) y,
                        formattedValue, fixedFont, 8f);
            }
            // After each row, once y reaches 30 or less, the current stream is closed, a landscape
            // page is added and writing continues from y 570 without repeating the column
            // headings; the caller receives the newest stream.
            y -= lineDistance;
            if (isEndOfPage(y)) {
                currentPageContent.close();
                PDPage nextPage = newPage();
                document.addPage(nextPage);
                currentPageContent = new PDPageContentStream(document, nextPage);
                y = 570;
            }
        }
        // Stores where the next row would go, so a follow-up call can continue directly below.
        nextLineY = y;
        return currentPageContent;
    }

    private static boolean isEndOfPage(float y) {
        final float bottomOffset = 30;
        return y <= bottomOffset;
    }

    private PDPageContentStream writeLinesNHN(PDDocument document, PDPageContentStream content, Map<BigDecimal, WQWert> buckets, float x, float y,
                                              Integer minLine, Integer maxLine) throws IOException {
        PDPageContentStream currentPageContent = content;
        for (Integer line = minLine; line <= maxLine; line = line + 100) {
            float curX = x;
            if (line % 500 == 0)
                y -= 10;
            // Scaling by 0.001 and setting scale 3 keeps exactly three decimals, and the label
            // swaps the decimal point for a comma.
            BigDecimal nhnValueForLine = new BigDecimal(line).multiply(new BigDecimal("0.001"))
                    .setScale(3, RoundingMode.HALF_UP);
            Rendering.textRightAlignedAt(currentPageContent, (int) curX, (int) y,
                    nhnValueForLine.toString().replace('.', ','), boldFont, 8);
            for (int i = 0; i < 10; i++) {
                WQWert value = buckets.get(nhnValueForLine.add(
                        new BigDecimal(i).multiply(new BigDecimal("0.01"))
                                .setScale(2, RoundingMode.HALF_UP)));
                curX = curX + 65;
                if (value == null)
                    continue;
                String formattedValue = Parameter.q.formatValuePadded(value.Q())
                        .replace("\u2007\u2007", " ").replace(" ", " ");
                Rendering.textRightAlignedAt(currentPageContent, (int) curX, (int) y,
                        formattedValue, fixedFont, 8f);
            }
            y -= lineDistance;
            if (isEndOfPage(y)) {
                currentPageContent.close();
                PDPage nextPage = newPage();
                document.addPage(nextPage);
                currentPageContent = new PDPageContentStream(document, nextPage);
                y = 570;
            }
        }
        nextLineY = y;
        return currentPageContent;
    }

    /**
     * Column headings line up with writeLines: the cm heading at x 110 over the row labels, and
     * the digits 0 to 9 at 175, 240 and on to 760.
     */
    private void writeColumnHeaders(PDPageContentStream out, float y) throws IOException {
        int x = leftBound + 48;
        writeHeader(out, x, y, "cm");
        for (int i = 0; i < 10; i++)
            writeHeader(out, x + (i + 1) * 65, y, String.valueOf(i));
    }

    private void writeColumnHeadersNHN(PDPageContentStream out, float y) throws IOException {
        int x = leftBound + 48;
        // The NHN heading is right-aligned at the same x as the row labels, so its longer text
        // extends to the left; writeTableNHN starts its heading rule 22 units left of leftBound.
        writeHeader(out, x, y, "NHN+m (HS170)");
        for (int i = 0; i < 10; i++)
            writeHeader(out, x + (i + 1) * 65, y, "+0,0" + i);
    }

    /**
     * Every heading is bold 9 point and right-aligned so its right edge sits at x.
     */
    private void writeHeader(PDPageContentStream out, float x, float y, String text) throws IOException {
        Rendering.textRightAlignedAt(out, (int) x, (int) y, text, boldFont, 9);
    }
}
