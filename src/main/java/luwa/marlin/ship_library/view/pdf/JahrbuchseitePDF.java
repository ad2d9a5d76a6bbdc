/*
 * Draws one A4 yearbook page of gauge data as a PDF from a JahrbuchseiteRenderModel and exposes it
 * through the OutputView methods. writeTo opens a document, a page and one content stream, shifts
 * the coordinate system down 14 points, and render then draws every section at fixed PDF point
 * coordinates, in this order: top line, frame lines and boxes, header, daily values, main values,
 * extremes, duration table and footer. JahrbuchModus picks between two variants of the top line,
 * header letter block and footer. Tables are built as Column objects filled row by row, where
 * empty strings act as spacer rows so that rows line up across columns, and each Column is then
 * drawn left- or right-aligned at an x. The content stream carries the current font, line width
 * and fill colour from one call to the next, so the order of setFont, setLineWidth and
 * setNonStrokingColor calls decides how later text and lines look.
 */
package luwa.marlin.ship_library.view.pdf;

import static luwa.marlin.ship_library.view.ExtremwerteRenderModel.HochOderNiedrigwasser.Hochwasser;
import static luwa.marlin.ship_library.view.ExtremwerteRenderModel.HochOderNiedrigwasser.Niedrigwasser;
import static luwa.marlin.ship_library.view.ExtremwerteRenderModel.Spalte.Datum;
import static luwa.marlin.ship_library.view.ExtremwerteRenderModel.Spalte.Spende;
import static luwa.marlin.ship_library.view.ExtremwerteRenderModel.Spalte.Wasserstand;
import static luwa.marlin.ship_library.view.ExtremwerteRenderModel.Spalte.Wert;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.IntStream;

import luwa.marlin.logging.Logger;
import luwa.marlin.ship_library.model.AbflussOderWasserstand;
import luwa.marlin.ship_library.model.Abflusshalbjahr;
import luwa.marlin.ship_library.model.Geprufcftstatus;
import luwa.marlin.ship_library.model.JahrbuchModus;
import luwa.marlin.ship_library.model.Organisation;
import luwa.marlin.ship_library.model.year.Abflussjahresreihe;
import luwa.marlin.ship_library.model.year.CalendarYearsRange;
import luwa.marlin.ship_library.view.DauertabelleRenderModel;
import luwa.marlin.ship_library.view.ExtremwerteRenderModel;
import luwa.marlin.ship_library.view.HauptwerteRenderModel;
import luwa.marlin.ship_library.view.HauptwerteRenderModel.SpaltenJahreshauptwerte;
import luwa.marlin.ship_library.view.HauptwerteRenderModel.ZeilenJahreshauptwerte;
import luwa.marlin.ship_library.view.JahrbuchseiteRenderModel;
import luwa.marlin.ship_library.view.MonatsHauptwerteRenderModel;
import luwa.marlin.ship_library.view.SpaltenHauptwerteDerZeitreihe;
import luwa.marlin.ship_library.view.TabellenHeaderRenderModel;
import luwa.marlin.ship_library.view.ZeilenHauptwerteDerZeitreihe;
import luwa.marlin.ship_library.view.pdf.helpers.Column;
import luwa.marlin.ship_library.view.pdf.helpers.Rendering;
import luwa.marlin.web.OutputView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.util.Matrix;

/**
 * Each instance renders the single model it was built with; writeTo can be called more than once
 * and builds a fresh document every time.
 */
public class JahrbuchseitePDF implements OutputView {

    /**
     * Every drawing method reads this field; several of them declare a local variable named model
     * for a submodel, so inside those methods the page model is reached through this.model.
     */
    private final JahrbuchseiteRenderModel model;

    public JahrbuchseitePDF(JahrbuchseiteRenderModel model) {
        this.model = model;
    }

    @Override
    public String name() {
        // Only the analog mode gets the "analog" title with the parameter symbol; every other
        // mode, including nachRichtlinie, gets the DGJ title ending in the model's letter.
        if (model.configuration().modus() == JahrbuchModus.analog)
            return "Darstellung analog Jahrbuchseite " + model.configuration().abflussOderWasserstand().symbol();
        return "DGJ-Jahrbuchseite " + model.buchstabe();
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
        // The document is closed by try-with-resources after save has written it, also when
        // rendering throws.
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            // The inner try closes the content stream before the page is added and the document
            // saved, so all drawing operators are complete when save writes the page.
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                adjustHeight(content);
                render(content);
            }
            document.addPage(page);
            document.save(out);
        }
    }

    private void adjustHeight(PDPageContentStream content) throws IOException {
        // Translation matrix (1, 0, 0, 1, 0, -14): it only affects operators issued after it, so
        // it must run before render. Example: text placed at y 834 lands at y 820 on the
        // 842-point-high A4 page, and the frame's bottomBound 77 lands at 63.
        content.transform(new Matrix(1, 0, 0, 1, 0, -14));
    }

    private void render(PDPageContentStream content) throws IOException {
        // Any mode other than nachRichtlinie takes the analog top line; the footer below follows
        // the same rule.
        if (model.configuration().modus() == JahrbuchModus.nachRichtlinie)
            topLineNachRichtlinie(content);
        else
            topLineAnalog(content);
        // The frame is drawn before any table text, and header sets the fill colour back to black
        // after its grey letter, so every later section prints in black.
        linesAndBoxes(content);
        header(content);
        tageswerte(content);
        hauptwerte(content);
        extremwerte(content);
        dauertabelle(content);

        if (model.configuration().modus() == JahrbuchModus.nachRichtlinie)
            footerNachRichtlinie(content);
        else
            footerAnalog(content);
    }

    private void tageswerte(PDPageContentStream content) throws IOException {
        var erweitertesJahr = model.configuration().erweitertesJahr();
        // This local model shadows the field and holds only the daily values; the configuration is
        // read into erweitertesJahr before the shadowing line.
        var model = this.model.tageswerte();
        // x is the right edge of the day-number column; y 738 is the first row, just under the
        // month headings at 752.
        float x = 102.5f;
        float y = 738f;
        float fontSize = 6;
        // The start and end years of the extended year go above the month headings at y 764, one
        // at x 125 and one at x 330.
        Rendering.textAt(content, 125, 764, String.valueOf(erweitertesJahr.anfangsmonat().year()), font, 10);
        Rendering.textAt(content, 330, 764, String.valueOf(erweitertesJahr.endmonat().year()), font, 10);

        // Spalte der Tage
        Rendering.textAt(content, x - 13, 752, "Tag", font, 8);
        var days = new Column(lineHeightOffset, font, fontSize);
        // Every column of this block gets 31 day rows plus a blank row after day 10 and after day
        // 20, which is 33 rows, so row n means the same day in the day column and in every month
        // column.
        for (int day = 1; day <= 31; day++) {
            days.add(day + ".");
            if (verticalSpaceAfterDay(day))
                days.add("");
        }
        days.drawRightAligned(content, x, y);

        // Spalten der Monate
        for (var month : erweitertesJahr) {
            // x is advanced before each month is drawn, so the first month's right edge is 102.5 +
            // 31.8 = 134.3 and the second's is 166.1, while the day numbers stay at 102.5.
            x += monthColumnWidth;
            Rendering.textAt(content, x - 13, 752, month.shortName(), font, 8);
            var monthValues = new Column(lineHeightOffset, font, fontSize);
            for (int day = 1; day <= 31; day++) {
                // wert is asked for all 31 days of every month, so the model decides what a month
                // shows for days it does not have.
                String wert = model.wert(month, day);
                // Values that istErgänzt flags are drawn with the add-on "e" next to them; all
                // other values are drawn as they are.
                if (model.istErgänzt(month, day))
                    monthValues.addWithAddOn(wert, "e");
                else
                    monthValues.add(wert);
                if (verticalSpaceAfterDay(day))
                    monthValues.add("");
            }
            monthValues.drawRightAligned(content, x, y);
        }
    }

    private void hauptwerte(PDPageContentStream content) throws IOException {
        // These four blocks draw at fixed, separate y positions, so their order here does not
        // change the output; the "NachRichtlinie" versions run in every mode.
        monatsHauptwerteNachRichtlinie(content);
        monatshauptwerteDerZeitreiheNachRichtlinie(content);
        jahresHauptwerteNachRichtlinie(content);
        hauptwerteDerZeitreiheNachRichtlinie(content);
    }

    /**
     * Five rows per month: day of the low value, low, mean, high, and day of the high value; the
     * label column drawn at x 81 lists them in the same order.
     */
    private void monatsHauptwerteNachRichtlinie(PDPageContentStream content) throws IOException {
        float fontSize = 6;
        var titles = new Column(lineHeightOffset, font, fontSize);
        // The two leading spaces indent the labels from x 81; the parameter symbol is appended to
        // N, M and H, so the labels change with the configured parameter.
        titles.add("  Tag");
        titles.add("  N" + model.configuration().abflussOderWasserstand().symbol());
        titles.add("  M" + model.configuration().abflussOderWasserstand().symbol());
        titles.add("  H" + model.configuration().abflussOderWasserstand().symbol());
        titles.add("  Tag");
        // Row 1 of every column in this block is drawn at y 542.
        float columnsY = 542;
        titles.draw(content, 81, columnsY);

        // Same x scheme as the daily values, starting at 102.5 and stepping by monthColumnWidth
        // before drawing, so each month's main values sit under that month's daily column.
        float x = 102.5f;
        // Shadows the field: model here is the per-month map of monthly main values, and each
        // month's entry is looked up with the month object from the extended year.
        var model = this.model.hauptwerte().monatswerte();
        var extendedYear = this.model.configuration().erweitertesJahr();
        for (var month : extendedYear) {
            var modelForMonth = model.get(month);
            var monthColumn = new Column(lineHeightOffset, font, fontSize);
            x += monthColumnWidth;
            monthColumn.add(modelForMonth.get(MonatsHauptwerteRenderModel.ZeilenMonatswerte.Tag_N));
            monthColumn.add(modelForMonth.get(MonatsHauptwerteRenderModel.ZeilenMonatswerte.N));
            monthColumn.add(modelForMonth.get(MonatsHauptwerteRenderModel.ZeilenMonatswerte.M));
            monthColumn.add(modelForMonth.get(MonatsHauptwerteRenderModel.ZeilenMonatswerte.H));
            monthColumn.add(modelForMonth.get(MonatsHauptwerteRenderModel.ZeilenMonatswerte.Tag_H));
            monthColumn.drawRightAligned(content, x, columnsY);
        }
    }

    private void monatshauptwerteDerZeitreiheNachRichtlinie(PDPageContentStream content) throws IOException {
        // Shadows the field with the multi-year monthly values, keyed by month like the
        // single-year map.
        var model = this.model.hauptwerte().mehrjährigeMonatswerte();
        float fontSize = 6;

        // Beschriftung der Jahresreihen
        int yearsRangesLabelY = 490;
        CalendarYearsRange calendarYearsRange = this.model.configuration().calendarYearsRange();
        // Shows the calendar-year range with both ends one year earlier, so a range of 1991 to
        // 2020 is labelled "1990 / 2019"; the label row at y 490 falls in the strip between the
        // lines at y 498 and 487 drawn by linesAndBoxes.
        Rendering.textAt(content, 120, yearsRangesLabelY, calendarYearsRange.startYear().year() - 1 + " / " + (calendarYearsRange.endYear().year() - 1), font, 7);
        Rendering.textAt(content, 320, yearsRangesLabelY, this.model.configuration().calendarYearsRange().representation(), font, 7);
        Rendering.textAt(content, 390, yearsRangesLabelY, this.model.anzahlJahreZeitreihe() + " Jahre", font, 7);

        // Seven rows per month, matching the seven labels drawn by
        // zeilenbeschriftungenMonatshauptwerteZeitreihe at the same y.
        float columnsY = 479;
        zeilenbeschriftungenMonatshauptwerteZeitreihe(content, fontSize, columnsY);

        float x = 102.5f;
        var extendedYear = this.model.configuration().erweitertesJahr();
        // Columns use the same x positions as the single-year monthly block above, so each month
        // lines up vertically through both blocks.
        for (var month : extendedYear) {
            var modelForMonth = model.get(month);
            var monthColumn = new Column(lineHeightOffset, font, fontSize);
            x += monthColumnWidth;
            monthColumn.add(modelForMonth.get(HauptwerteRenderModel.ZeilenMehrjue4hrigeMonatswerte.Jahr_N));
            monthColumn.add(modelForMonth.get(HauptwerteRenderModel.ZeilenMehrjue4hrigeMonatswerte.N));
            monthColumn.add(modelForMonth.get(HauptwerteRenderModel.ZeilenMehrjue4hrigeMonatswerte.MN));
            monthColumn.add(modelForMonth.get(HauptwerteRenderModel.ZeilenMehrjue4hrigeMonatswerte.M));
            monthColumn.add(modelForMonth.get(HauptwerteRenderModel.ZeilenMehrjue4hrigeMonatswerte.MH));
            monthColumn.add(modelForMonth.get(HauptwerteRenderModel.ZeilenMehrjue4hrigeMonatswerte.H));
            monthColumn.add(modelForMonth.get(HauptwerteRenderModel.ZeilenMehrjue4hrigeMonatswerte.Jahr_H));
            monthColumn.drawRightAligned(content, x, columnsY);
        }
    }

    private void jahresHauptwerteNachRichtlinie(PDPageContentStream content) throws IOException {
        // Shadows the field with the single-year main values: a map from row (N, M, H and their
        // spende rows) to a map from column to text.
        var model = this.model.hauptwerte().jahreswerte();
        float fontSize = 6;
        int yearValuesY = 385;

        // Headings go above the data at y 398 to 417, row labels start at x 81, and each data
        // column then gets its own x; as every position is absolute, the order of the column calls
        // does not matter.
        spaltenBeschriftungenHauptwerteJahr(content);
        zeilenBeschriftungenHauptwerteJahr(content, fontSize, yearValuesY);
        // The x values are right edges: winter 237, summer 271, hydrological-year value 135, water
        // level 162, calendar-year value 302.
        zeichneJahreshaupwerteInSpalte(content, model, HauptwerteRenderModel.SpaltenJahreshauptwerte.Winter, fontSize, 237, yearValuesY);
        zeichneJahreshaupwerteInSpalte(content, model, HauptwerteRenderModel.SpaltenJahreshauptwerte.Sommer, fontSize, 271, yearValuesY);
        zeichneJahreshaupwerteInSpalte(content, model, HauptwerteRenderModel.SpaltenJahreshauptwerte.WertAbflussjahr, fontSize, 135, yearValuesY);
        zeichneJahreshaupwerteInSpalte(content, model, HauptwerteRenderModel.SpaltenJahreshauptwerte.Wasserstand, fontSize, 162, yearValuesY);
        // The two date columns are drawn left-aligned from x 172 and 312, just right of the value
        // columns ending at 162 and 302.
        zeichneJahreshaupwerteInSpalte(content, model, HauptwerteRenderModel.SpaltenJahreshauptwerte.DatumAbflussjahr, fontSize, 172, yearValuesY, false);
        zeichneJahreshaupwerteInSpalte(content, model, HauptwerteRenderModel.SpaltenJahreshauptwerte.WertKalenderjahr, fontSize, 302, yearValuesY);
        zeichneJahreshaupwerteInSpalte(content, model, HauptwerteRenderModel.SpaltenJahreshauptwerte.DatumKalenderjahr, fontSize, 312, yearValuesY, false);
    }

    private void zeilenBeschriftungenHauptwerteJahr(PDPageContentStream content, float fontSize, int yearValuesY) throws IOException {
        var titles = new Column(lineHeightOffset, font, fontSize);
        titles.add("N" +model.configuration().abflussOderWasserstand().symbol());
        // Unit texts are placed by hand at y offsets 0, -6 and -11 beside the N, M and H rows; a
        // change of font size or row order in the label column needs these offsets moved too.
        Rendering.textAt(content, 93, yearValuesY, model.configuration().einheit(), font, fontSize - 1);
        titles.add("M" +model.configuration().abflussOderWasserstand().symbol());
        Rendering.textAt(content, 93, yearValuesY - 6, model.configuration().einheit(), font, fontSize - 1);
        titles.add("H" +model.configuration().abflussOderWasserstand().symbol());
        Rendering.textAt(content, 93, yearValuesY - 11, model.configuration().einheit(), font, fontSize - 1);
        // The spende labels appear only for discharge with abflussspendeAngeben set, but
        // zeichneJahreshaupwerteInSpalte always adds the blank row and three spende rows, so
        // labels and data rows agree whenever the labels are shown.
        if (isQ() && model.abflussspendeAngeben()) {
            titles.add("");
            titles.add("Nq");
            Rendering.textAt(content, 93, yearValuesY - 22, einheitAbflussspende, font, fontSize - 1);
            titles.add("Mq");
            Rendering.textAt(content, 93, yearValuesY - 28, einheitAbflussspende, font, fontSize - 1);
            titles.add("Hq");
            Rendering.textAt(content, 93, yearValuesY - 34, einheitAbflussspende, font, fontSize - 1);
        }
        // The label column starts at x 81 and the units at x 93, on the same rows.
        titles.draw(content, 81, yearValuesY);
    }

    private void hauptwerteDerZeitreiheNachRichtlinie(PDPageContentStream content) throws IOException {
        // Shadows the field with the multi-year main values, a map from row to a map from column
        // to text.
        var model = this.model.hauptwerte().hauptwerteDerZeitreihe();
        float fontSize = 6;
        int valuesY = 303;

        // Writes the range texts at y 317, which sits in the strip between the lines at y 325 and
        // 314 drawn by linesAndBoxes.
        längeDerZeitreihe(content);
        zeilenBeschriftungenHauptwerteDerZeitreihe(content, fontSize, valuesY);
        // Winter and summer use the same x values as the single-year block, 237 and 271, so the
        // two blocks line up.
        printAbflusshalbjahr(model, content, fontSize, valuesY, Abflusshalbjahr.winter, 237);
        printAbflusshalbjahr(model, content, fontSize, valuesY, Abflusshalbjahr.sommer, 271);

        // Spalte Werte der Abflussjahres
        Column WerteDesAbflussjahres = new Column(lineHeightOffset, font, fontSize);
        // Eleven rows: five main values, three blank rows, then the three mean spende values; the
        // label method uses the same layout, so row n is the same quantity in every column.
        WerteDesAbflussjahres.add(model.get(ZeilenHauptwerteDerZeitreihe.N).get(SpaltenHauptwerteDerZeitreihe.Jahr));
        WerteDesAbflussjahres.add(model.get(ZeilenHauptwerteDerZeitreihe.MN).get(SpaltenHauptwerteDerZeitreihe.Jahr));
        WerteDesAbflussjahres.add(model.get(ZeilenHauptwerteDerZeitreihe.M).get(SpaltenHauptwerteDerZeitreihe.Jahr));
        WerteDesAbflussjahres.add(model.get(ZeilenHauptwerteDerZeitreihe.MH).get(SpaltenHauptwerteDerZeitreihe.Jahr));
        WerteDesAbflussjahres.add(model.get(ZeilenHauptwerteDerZeitreihe.H).get(SpaltenHauptwerteDerZeitreihe.Jahr));
        WerteDesAbflussjahres.add("");
        WerteDesAbflussjahres.add("");
        WerteDesAbflussjahres.add("");
        WerteDesAbflussjahres.add(model.get(ZeilenHauptwerteDerZeitreihe.MNq).get(SpaltenHauptwerteDerZeitreihe.Jahr));
        WerteDesAbflussjahres.add(model.get(ZeilenHauptwerteDerZeitreihe.Mq).get(SpaltenHauptwerteDerZeitreihe.Jahr));
        WerteDesAbflussjahres.add(model.get(ZeilenHauptwerteDerZeitreihe.MHq).get(SpaltenHauptwerteDerZeitreihe.Jahr));
        // Right edge 135, the same as the single-year hydrological-year values.
        WerteDesAbflussjahres.drawRightAligned(content, 135, valuesY);

        // Wasserstände zu den Extremwerten
        Column ExtremeWasserstände = new Column(lineHeightOffset, font, fontSize);
        // Water level and date exist only for the extreme rows N and H; the three blank rows keep
        // H on row five, level with its label.
        ExtremeWasserstände.add(model.get(ZeilenHauptwerteDerZeitreihe.N).get(SpaltenHauptwerteDerZeitreihe.W));
        ExtremeWasserstände.add("");
        ExtremeWasserstände.add("");
        ExtremeWasserstände.add("");
        ExtremeWasserstände.add(model.get(ZeilenHauptwerteDerZeitreihe.H).get(SpaltenHauptwerteDerZeitreihe.W));
        ExtremeWasserstände.drawRightAligned(content, 160, valuesY);

        // Datum der Extremwerte der Abflussjahre
        Column DatumVonExtremwertenDerAbflussjahre = new Column(lineHeightOffset, font, fontSize);
        DatumVonExtremwertenDerAbflussjahre.add(model.get(ZeilenHauptwerteDerZeitreihe.N).get(SpaltenHauptwerteDerZeitreihe.Datum));
        DatumVonExtremwertenDerAbflussjahre.add("");
        DatumVonExtremwertenDerAbflussjahre.add("");
        DatumVonExtremwertenDerAbflussjahre.add("");
        DatumVonExtremwertenDerAbflussjahre.add(model.get(ZeilenHauptwerteDerZeitreihe.H).get(SpaltenHauptwerteDerZeitreihe.Datum));
        // Dates are left-aligned from x 172, like the single-year date column.
        DatumVonExtremwertenDerAbflussjahre.draw(content, 172, valuesY);

        // Werte der Kalenderjahre (Werte zum Jahr)
        Column WerteDerKalenderjahre = new Column(lineHeightOffset, font, fontSize);
        WerteDerKalenderjahre.add(model.get(ZeilenHauptwerteDerZeitreihe.N).get(SpaltenHauptwerteDerZeitreihe.Jahr_Kalenderjahr));
        WerteDerKalenderjahre.add(model.get(ZeilenHauptwerteDerZeitreihe.MN).get(SpaltenHauptwerteDerZeitreihe.Jahr_Kalenderjahr));
        WerteDerKalenderjahre.add(model.get(ZeilenHauptwerteDerZeitreihe.M).get(SpaltenHauptwerteDerZeitreihe.Jahr_Kalenderjahr));
        WerteDerKalenderjahre.add(model.get(ZeilenHauptwerteDerZeitreihe.MH).get(SpaltenHauptwerteDerZeitreihe.Jahr_Kalenderjahr));
        WerteDerKalenderjahre.add(model.get(ZeilenHauptwerteDerZeitreihe.H).get(SpaltenHauptwerteDerZeitreihe.Jahr_Kalenderjahr));
        WerteDerKalenderjahre.add("");
        WerteDerKalenderjahre.add("");
        WerteDerKalenderjahre.add("");
        WerteDerKalenderjahre.add(model.get(ZeilenHauptwerteDerZeitreihe.MNq).get(SpaltenHauptwerteDerZeitreihe.Jahr_Kalenderjahr));
        WerteDerKalenderjahre.add(model.get(ZeilenHauptwerteDerZeitreihe.Mq).get(SpaltenHauptwerteDerZeitreihe.Jahr_Kalenderjahr));
        WerteDerKalenderjahre.add(model.get(ZeilenHauptwerteDerZeitreihe.MHq).get(SpaltenHauptwerteDerZeitreihe.Jahr_Kalenderjahr));
        // Right edge 302, the same as the single-year calendar-year values.
        WerteDerKalenderjahre.drawRightAligned(content, 302, valuesY);

        // Datum der Extremwerte der Kalenderjahre
        Column DatumVonExtremwertenDerKalenderjahre = new Column(lineHeightOffset, font, fontSize);
        DatumVonExtremwertenDerKalenderjahre.add(model.get(ZeilenHauptwerteDerZeitreihe.N).get(SpaltenHauptwerteDerZeitreihe.Datum_Kalenderjahr));
        DatumVonExtremwertenDerKalenderjahre.add("");
        DatumVonExtremwertenDerKalenderjahre.add("");
        DatumVonExtremwertenDerKalenderjahre.add("");
        DatumVonExtremwertenDerKalenderjahre.add(model.get(ZeilenHauptwerteDerZeitreihe.H).get(SpaltenHauptwerteDerZeitreihe.Datum_Kalenderjahr));
        // Left-aligned from x 312, like the single-year calendar-year date.
        DatumVonExtremwertenDerKalenderjahre.draw(content, 312, valuesY);
    }

  private void längeDerZeitreihe(PDPageContentStream content) throws IOException {
    // Hydrological-years range, number of years and calendar-years range on one row at y 317, 14
    // points above the first value row at 303.
    Rendering.textAt(content, 153, 317, model.configuration().hydrologicalYearsRange().representation(), font, 7);
    Rendering.textAt(content, 210, 317, model.anzahlJahreZeitreihe() + " Jahre", font, 7);
    Rendering.textAt(content, 292, 317, model.configuration().calendarYearsRange().representation(), font, 7);
  }

    /**
     * The five main labels are followed, only for discharge with spende enabled, by three blank
     * rows and the three mean spende labels, matching the eleven data rows; without spende the
     * label column stops after H.
     */
    private void zeilenBeschriftungenHauptwerteDerZeitreihe(PDPageContentStream content, float fontSize, int valuesY) throws IOException {
        var titles = new Column(lineHeightOffset, font, fontSize);
        titles.add("N" + model.configuration().abflussOderWasserstand().symbol());
        // Unit offsets 0, -6, -11, -17 and -22 are hand-picked for rows one to five; the spende
        // units at -45, -51 and -56 are meant to sit on rows nine to eleven.
        Rendering.textAt(content, 96, valuesY, model.configuration().einheit(), font, fontSize - 1);
        titles.add("MN" + model.configuration().abflussOderWasserstand().symbol());
        Rendering.textAt(content, 96, valuesY - 6, model.configuration().einheit(), font, fontSize - 1);
        titles.add("M" + model.configuration().abflussOderWasserstand().symbol());
        Rendering.textAt(content, 96, valuesY - 11, model.configuration().einheit(), font, fontSize - 1);
        titles.add("MH" + model.configuration().abflussOderWasserstand().symbol());
        Rendering.textAt(content, 96, valuesY - 17, model.configuration().einheit(), font, fontSize - 1);
        titles.add("H" + model.configuration().abflussOderWasserstand().symbol());
        Rendering.textAt(content, 96, valuesY - 22, model.configuration().einheit(), font, fontSize - 1);
        if (isQ() && model.abflussspendeAngeben()) {
            titles.add("");
            titles.add("");
            titles.add("");
            titles.add("MNq");
            Rendering.textAt(content, 94, valuesY - 45, einheitAbflussspende, font, fontSize - 1);
            titles.add("Mq");
            Rendering.textAt(content, 94, valuesY - 51, einheitAbflussspende, font, fontSize - 1);
            titles.add("MHq");
            Rendering.textAt(content, 94, valuesY - 56, einheitAbflussspende, font, fontSize - 1);
        }
        titles.draw(content, 81, valuesY);
    }

    /**
     * Draws the eleven-row column for one half-year of the multi-year values at right edge x; it
     * takes the multi-year map as a parameter instead of reading the field.
     */
    private void printAbflusshalbjahr(Map<ZeilenHauptwerteDerZeitreihe, ? extends Map<SpaltenHauptwerteDerZeitreihe, String>> model, PDPageContentStream content, float fontSize, int valuesY, Abflusshalbjahr abflussHalbJahr, int x) throws IOException {
        var column = new Column(lineHeightOffset, font, fontSize);
        // winter maps to the Winter column; every other Abflusshalbjahr value maps to Sommer.
        SpaltenHauptwerteDerZeitreihe spalte = abflussHalbJahr == Abflusshalbjahr.winter ? SpaltenHauptwerteDerZeitreihe.Winter : SpaltenHauptwerteDerZeitreihe.Sommer;
        column.add(model.get(ZeilenHauptwerteDerZeitreihe.N).get(spalte));
        column.add(model.get(ZeilenHauptwerteDerZeitreihe.MN).get(spalte));
        column.add(model.get(ZeilenHauptwerteDerZeitreihe.M).get(spalte));
        column.add(model.get(ZeilenHauptwerteDerZeitreihe.MH).get(spalte));
        column.add(model.get(ZeilenHauptwerteDerZeitreihe.H).get(spalte));
        // Three blank rows, as in the other eleven-row columns, so the spende rows land on rows
        // nine to eleven.
        column.add("");
        column.add("");
        column.add("");
        column.add(model.get(ZeilenHauptwerteDerZeitreihe.MNq).get(spalte));
        column.add(model.get(ZeilenHauptwerteDerZeitreihe.Mq).get(spalte));
        column.add(model.get(ZeilenHauptwerteDerZeitreihe.MHq).get(spalte));
        column.drawRightAligned(content, x, valuesY);
    }

    private void extremwerte(PDPageContentStream content) throws IOException {
        float fontSize = 6;
        // Shadows the field with the extreme values model, which supplies the ranked entries for
        // each side and column.
        ExtremwerteRenderModel model = this.model.extremwerte();
        printExtremwerteHeaderNachRichtlinie(content);
        printExtremwerteRangzahlenspalte(content, fontSize);
        // Loops over every HochOderNiedrigwasser constant, and inside that over the columns that
        // model.spalten() returns.
        List.of(ExtremwerteRenderModel.HochOderNiedrigwasser.values()).forEach(seite -> {
            model.spalten().forEach(spalte -> {
                var columnEntry = model.model(seite, spalte);
                var column = new Column(lineHeightOffset, font, fontSize);
                // Ranks 1 to 10 are taken in order, so row k holds the k-th ranked entry, level
                // with rank number k from printExtremwerteRangzahlenspalte.
                IntStream.rangeClosed(1, 10).forEach(k -> column.add(columnEntry.get(k)));
                // The forEach lambdas cannot throw the checked IOException, so a failed draw is
                // logged and the loops go on with the next column.
                try {
                    // x is the side's base plus the column offset: Niedrigwasser Spende is 133 +
                    // 31 = 164 and Hochwasser Datum is 256 + 87 = 343. Both maps need an entry for
                    // every side and every column that spalten() returns, because a missing entry
                    // gives null, and unboxing null to int throws NullPointerException.
                    column.drawRightAligned(content, xPositionsForHochwasserNiedrigwasserPages.get(seite) + translateXforExtremwertSpalte.get(seite).get(spalte), extremewerteY);
                }
                catch (IOException e) {
                    Logger.log().stackTrace(e);
                }
            });
        });
    }

    private void printExtremwerteHeaderNachRichtlinie(PDPageContentStream content) throws IOException {
        // Year range and number of years go at y 226, above the line at y 224 drawn by
        // linesAndBoxes.
        Rendering.textAt(content, 160, extremwerteYearsHeaderY, this.model.extremwerte().jahreszahlen(), font, 7);
        Rendering.textAt(content, 220, extremwerteYearsHeaderY, this.model.extremwerte().anzahlJahre(), font, 7);
        ExtremwerteRenderModel model = this.model.extremwerte();
        // Headers iterate model.seiten(), while the value columns iterate every enum constant;
        // each header x comes from extremwerteHeaderXPostions, which needs an entry for every side
        // and column that reach it.
        model.seiten().forEach(seite -> {
            model.spalten().forEach(spalte -> {
                try {
                    // Column headers go at y 200, just above the line at y 196, and the ranked
                    // values start below at 190.
                    Rendering.textAt(content, extremwerteHeaderXPostions.get(seite).get(spalte), extremwerteHeaderY, model.header(spalte), font, 6);
                }
                catch (IOException e) {
                    Logger.log().stackTrace(e);
                }
            });
        });
    }

    /**
     * Draws rank numbers 1 to 10 right-aligned at x 98 from the same y as the value columns, so
     * each number sits on the row of its entry.
     */
    private void printExtremwerteRangzahlenspalte(PDPageContentStream content, float fontSize) throws IOException {
        var titles = new Column(lineHeightOffset, font, fontSize);
        for (int n = 1; n <= 10; n++)
            titles.add(String.valueOf(n));
        titles.drawRightAligned(content, 98, extremewerteY);
    }

    private void dauertabelle(PDPageContentStream content) throws IOException {
        // Every column of the duration table starts at y 388, below the heading line at y 395.
        int spaltenYkoordinate = 388;
        zeichneSpaltenbeschriftungen(content);
        // Right edges 390, 426, 457, 488, 519 and 550 each sit a few points left of a vertical
        // line (399, 430, 461, 492, 523 and the right bound 554), so values end just before the
        // next line.
        tagespalteFürDauertabelle().drawRightAligned(content, 390, spaltenYkoordinate);
        spalteFürDauertabelle(DauertabelleRenderModel.Spalte.abflussjahr).drawRightAligned(content, 426, spaltenYkoordinate);
        spalteFürDauertabelle(DauertabelleRenderModel.Spalte.kalenderjahr).drawRightAligned(content, 457, spaltenYkoordinate);
        spalteFürDauertabelle(DauertabelleRenderModel.Spalte.obereHüllwerte).drawRightAligned(content, 488, spaltenYkoordinate);
        spalteFürDauertabelle(DauertabelleRenderModel.Spalte.mittlereWerte).drawRightAligned(content, 519, spaltenYkoordinate);
        spalteFürDauertabelle(DauertabelleRenderModel.Spalte.untereHüllwerte).drawRightAligned(content, 550, spaltenYkoordinate);
    }

    /**
     * Builds the day labels from tageFuerDauertabelle in the same order as the value columns use,
     * so row n is the same day in every column of the table.
     */
    private Column tagespalteFürDauertabelle() {
        var daysColumn = new Column(lineHeightOffset, font, 6);
        for (var tag : tageFuerDauertabelle) {
            // Only the exact text "(365)" is left unpadded; every other label gets a trailing
            // space, so "30" becomes "30 " and its digits end one space left of the right edge.
            if (tag.equals("(365)"))
                daysColumn.add(tag);
            else
                daysColumn.add(tag + " ");
        }
        return daysColumn;
    }

    private void zeichneSpaltenbeschriftungen(PDPageContentStream content) throws IOException {
        // Title built from the parameter's plural name and unit, for example "Unterschrittene " +
        // namePlural + " in " + einheit.
        Rendering.textAt(content, 420, 419, "Unterschrittene " + model.configuration().abflussOderWasserstand().namePlural() + " in " + model.configuration().einheit(), font, 7);
        Rendering.textAt(content, 373, 417, "Unter", font, 6);
        Rendering.textAt(content, 366, 409, "schreitungs", font, 6);
        Rendering.textAt(content, 375, 401, "Tage", font, 6);
        Rendering.textAt(content, 406, 412, "Abfluss-", font, 6);
        Rendering.textAt(content, 410, 406, "jahr", font, 6);
        Rendering.textAt(content, 407, 398, String.valueOf(model.configuration().abflussjahr().year()), font, 7);
        Rendering.textAt(content, 434, 412, "Kalender", font, 6);
        Rendering.textAt(content, 438, 406, "jahr", font, 6);
        Rendering.textAt(content, 437, 398, String.valueOf(model.configuration().kalenderjahr().year()), font, 7);
        // The range, three spaces and the year count with "Abflussjahre" head the three columns of
        // multi-year values.
        Rendering.textAt(content, 467, 412, model.configuration().hydrologicalYearsRange().representation() + "   " + model.anzahlJahreZeitreihe() + " Abflussjahre", font, 6);
        Rendering.textAt(content, 467, 404, "Obere", font, 6);
        Rendering.textAt(content, 464, 398, "Hüllwerte", font, 6);
        Rendering.textAt(content, 498, 404, "Mittlere", font, 6);
        Rendering.textAt(content, 500, 398, "Werte", font, 6);
        Rendering.textAt(content, 529, 404, "Untere", font, 6);
        Rendering.textAt(content, 526, 398, "Hüllwerte", font, 6);
    }

    /**
     * Looks up the values of one column by the unpadded day labels, so entries line up with the
     * day column even though those labels get a trailing space.
     */
    private Column spalteFürDauertabelle(DauertabelleRenderModel.Spalte typ) {
        var spalte = new Column(lineHeightOffset, font, 6);
        var werte = model.dauertabelle().model(typ);
        for (var tag : tageFuerDauertabelle)
            spalte.add(werte.get(tag));
        return spalte;
    }

    /**
     * Remarks fill the comment box, whose y runs from 77 to 137; operator and publisher go at y
     * 68, below the frame, on the left and right bounds.
     */
    private void footerAnalog(PDPageContentStream content) throws IOException {
        float fontSize = 6;
        Rendering.multilineTextAt(content, 68, 128, model.bemerkungen(), font, fontSize);
        Rendering.textAt(content, leftBound, 68, "Pegelbetreiber: " + model.headerUndFooterModel().wertFür(TabellenHeaderRenderModel.felder.pegelbetreiber), font, 8);
        // Right-aligned so the text ends at rightBound whatever its length.
        Rendering.textRightAlignedAt(content, rightBound, 68, "Herausgeber: " + model.headerUndFooterModel().wertFür(TabellenHeaderRenderModel.felder.herausgeber), font, 8);
    }

    private void footerNachRichtlinie(PDPageContentStream content) throws IOException {
        float fontSize = 6;
        Rendering.multilineTextAt(content, 68, 128, model.bemerkungen(), font, fontSize);
        Rendering.textAt(content, leftBound, 68, "Pegelbetreiber: " + model.headerUndFooterModel().wertFür(TabellenHeaderRenderModel.felder.pegelbetreiber), font, 8);
        // The nachRichtlinie footer has the same layout as the analog one, but puts
        // Organisation.langname() on the right in place of the publisher field.
        Rendering.textRightAlignedAt(content, rightBound, 68, Organisation.langname(), font, 8);
    }

    private void linesAndBoxes(PDPageContentStream content) throws IOException {
        // Box Tageswerte
        int commentBoxHeight = 60;
        // Outer frame from (62, 775) to (554, 77); the boxes below subdivide it, and every
        // computed y is given here before the 14-point shift.
        Rendering.drawRectangle(content, leftBound, topBound, rightBound, bottomBound);
        int dayValuesBoxHeight = 224;
        // Daily-values box from the top bound down to 775 - 224 = 551, across the full width.
        Rendering.drawRectangle(content, leftBound, topBound, rightBound, topBound - dayValuesBoxHeight);
        int sideLabelBoxWidth = 16;
        // Side-label strip 16 points wide, from x 62 to 78; every later section starts its lines
        // at leftBound + 16.
        Rendering.drawRectangle(content, leftBound, topBound, leftBound + sideLabelBoxWidth, topBound - dayValuesBoxHeight);
        int rotatedLabelXOffset = 11;
        // Rotated label at x 73 and y 775 - 112 - 53 = 610, so it reads upward beside the daily
        // values.
        rotatedSideBoxLabel(content, "Tageswerte", leftBound + rotatedLabelXOffset, topBound - dayValuesBoxHeight / 2 - 53);

        // Hilfslinie Hydrologisches / Kalenderjahr
        int hydrologicalYearSeparatorOffset = 94;
        int hydrologicalYearSeparatorX = leftBound + sideLabelBoxWidth + hydrologicalYearSeparatorOffset;
        int yearsRangesBoxHeight = 125;
        // Vertical line at x 62 + 16 + 94 = 172, from the top down to 775 - 224 - 125 = 426,
        // through the daily values and the years-range band.
        Rendering.drawLine(content, hydrologicalYearSeparatorX, topBound, hydrologicalYearSeparatorX, topBound - dayValuesBoxHeight - yearsRangesBoxHeight);

        // Hilfslinien Ganzer Arbeitsbereich
        content.setLineWidth(thinLine);
        int daysSeparatorOffset = 31;
        int daysSeparatorX = leftBound + sideLabelBoxWidth + daysSeparatorOffset;
        int monthsSeparatorOffset = 26;
        int monthsSeparatorY = topBound - monthsSeparatorOffset;
        // Day-number separator at x 62 + 16 + 31 = 109, from the top down to 137, the top of the
        // comment box.
        Rendering.drawLine(content, daysSeparatorX, topBound, daysSeparatorX, bottomBound + commentBoxHeight);
        // Horizontal line at y 749, just below the month headings at 752.
        Rendering.drawLine(content, leftBound + sideLabelBoxWidth, monthsSeparatorY, rightBound, monthsSeparatorY);

        // Monatsspalten-Abstandshalter
        content.setLineWidth(thickLine);
        for (int i = 1; i < 14; i++) {
            // Short ticks at x 108 + i·32, which for i = 1 to 13 gives 140, 172 and so on up to
            // 524, from y 757 down to 749 between the month headings.
            int x = daysSeparatorX - 1 + i * 32;
            Rendering.drawLine(content, x, topBound - monthsSeparatorOffset + 8, x, topBound - monthsSeparatorOffset);
        }

        // Box Hauptwerte
        int mainValuesBoxHeight = 316;
        // The main-values band starts at y 551 and the label strip goes down to 551 - 316 = 235.
        int mainValuesBoxTopY = topBound - dayValuesBoxHeight;
        Rendering.drawRectangle(content, leftBound, mainValuesBoxTopY, leftBound + sideLabelBoxWidth, mainValuesBoxTopY - mainValuesBoxHeight);
        rotatedSideBoxLabel(content, "Hauptwerte", leftBound + rotatedLabelXOffset, mainValuesBoxTopY - mainValuesBoxHeight / 2 - 57);

        // Abstandshalter-Linien Jahresreihen
        int yearsRangesBoxBottomY = mainValuesBoxTopY - yearsRangesBoxHeight;
        // Box for the monthly values and the multi-year monthly values, from y 551 down to 426 and
        // from x 78 to the right bound.
        Rendering.drawRectangle(content, leftBound + sideLabelBoxWidth, mainValuesBoxTopY, rightBound, yearsRangesBoxBottomY);
        content.setLineWidth(thinLine);
        int yearsRangeSeparatorOffset = 53;
        // Lines at 551 - 53 = 498 and 498 - 11 = 487 frame the strip for the years-range labels at
        // y 490.
        int yearsRangeUpperSeparatorY = mainValuesBoxTopY - yearsRangeSeparatorOffset;
        int yearsRangeLowerSeparatorY = yearsRangeUpperSeparatorY - 11;
        Rendering.drawLine(content, leftBound + sideLabelBoxWidth, yearsRangeUpperSeparatorY, rightBound, yearsRangeUpperSeparatorY);
        Rendering.drawLine(content, leftBound + sideLabelBoxWidth, yearsRangeLowerSeparatorY, rightBound, yearsRangeLowerSeparatorY);

        // Hilfslinie Tabellenspalten des Bereichs Hauptwerte
        int yearSeparatorOffset = 31;
        // Heading line at 426 - 31 = 395, just below the year-value headings at y 398; tableWidth
        // 206 stops it at x 348, where the duration table starts.
        int yearSeparatorY = yearsRangesBoxBottomY - yearSeparatorOffset;
        int tableWidth = 206;
        Rendering.drawLine(content, leftBound + sideLabelBoxWidth, yearSeparatorY, rightBound - tableWidth, yearSeparatorY);

        // Hilfslinien Jahreswerte mehrjähriger Zeitraum / Unterteilung für den Bereich Hauptwerte
        int yearsRange2SeparatorOffset = 101;
        // Lines at 426 - 101 = 325 and 314 frame the strip that holds the multi-year range text at
        // y 317.
        int yearsRange2UpperSeparatorY = yearsRangesBoxBottomY - yearsRange2SeparatorOffset;
        int yearsRange2LowerSeparatorY = yearsRange2UpperSeparatorY - 11;
        Rendering.drawLine(content, leftBound + sideLabelBoxWidth, yearsRange2UpperSeparatorY, rightBound - tableWidth, yearsRange2UpperSeparatorY);
        Rendering.drawLine(content, leftBound + sideLabelBoxWidth, yearsRange2LowerSeparatorY, rightBound - tableWidth, yearsRange2LowerSeparatorY);
        content.setLineWidth(thickLine);

        // Hilfslinien Winter/Sommer/Jahreswerte Bereich Hauptwerte
        int extremeValuesBoxHeight = 98;
        // The extremes band starts where the main values end, at y 235, and its height of 98 takes
        // it down to 137, the top of the comment box.
        int extremeValuesBoxTopY = mainValuesBoxTopY - mainValuesBoxHeight;
        // Vertical line at x 172 + 103 = 275 from y 426 to 235 splits the hydrological-year part
        // from the calendar-year part.
        int hydrologicalCalendarYearSeparatorX = hydrologicalYearSeparatorX + 103;
        Rendering.drawLine(content, hydrologicalCalendarYearSeparatorX, yearsRangesBoxBottomY, hydrologicalCalendarYearSeparatorX, extremeValuesBoxTopY);
        // Column lines in the heading run from y 406 down to 395: x 144 after the year value, 166
        // after the water level, and 240 between winter and summer.
        int shortLineStartY = yearsRangesBoxBottomY - 20;
        int yearSeparatorX = daysSeparatorX + 35;
        Rendering.drawLine(content, yearSeparatorX, shortLineStartY, yearSeparatorX, yearSeparatorY);
        int dateSeparatorX = yearSeparatorX + 22;
        Rendering.drawLine(content, dateSeparatorX, shortLineStartY, dateSeparatorX, yearSeparatorY);
        int winterSummerSeparatorX = leftBound + 178;
        Rendering.drawLine(content, winterSummerSeparatorX, shortLineStartY, winterSummerSeparatorX, yearSeparatorY);
        int offsetYearDateSeparator = 31;
        Rendering.drawLine(content, hydrologicalCalendarYearSeparatorX + offsetYearDateSeparator, shortLineStartY, hydrologicalCalendarYearSeparatorX + offsetYearDateSeparator, yearSeparatorY);
        // The line at x 210 between the year and winter columns is broken between y 325 and 314 so
        // it does not cross the range strip.
        int yearSummerWinterSeparatorX = winterSummerSeparatorX - 30;
        Rendering.drawLine(content, yearSummerWinterSeparatorX, shortLineStartY, yearSummerWinterSeparatorX, yearsRange2UpperSeparatorY);
        Rendering.drawLine(content, yearSummerWinterSeparatorX, yearsRange2LowerSeparatorY, yearSummerWinterSeparatorX, extremeValuesBoxTopY);

        // Box Extremwerte
        Rendering.drawRectangle(content, leftBound, extremeValuesBoxTopY, leftBound + sideLabelBoxWidth, extremeValuesBoxTopY - extremeValuesBoxHeight);
        // Label at x 73 and y 235 - 49 - 31 = 155.
        rotatedSideBoxLabel(content, "Extremwerte", leftBound + rotatedLabelXOffset, extremeValuesBoxTopY - extremeValuesBoxHeight / 2 - 31);

        // Hilfslinie Bereich Extremwerte
        content.setLineWidth(thinLine);
        // Line at y 224 under the years header at 226, and at y 196 under the column headers at
        // 200.
        Rendering.drawLine(content, leftBound + sideLabelBoxWidth, extremeValuesBoxTopY - 11, rightBound - tableWidth, extremeValuesBoxTopY - 11);
        int nwhwSeparatorOffset = 39;
        int nwhwSeparatorY = extremeValuesBoxTopY - nwhwSeparatorOffset;
        Rendering.drawLine(content, leftBound + sideLabelBoxWidth, nwhwSeparatorY, rightBound - tableWidth, nwhwSeparatorY);
        content.setLineWidth(thickLine);

        // Box Kommentar
        int commentBoxY = bottomBound + commentBoxHeight;
        // Comment box from y 137 down to the bottom bound at 77, full width.
        Rendering.drawRectangle(content, leftBound, commentBoxY, rightBound, commentBoxY - commentBoxHeight);

        // Box Dauertabelle
        int tableLeftX = rightBound - tableWidth;
        // Duration-table box from x 348 to 554 and from y 426 down to 137, with its label at x 359
        // and y 246.
        Rendering.drawRectangle(content, tableLeftX, commentBoxY, rightBound, yearsRangesBoxBottomY);
        rotatedSideBoxLabel(content, "Dauertabelle", tableLeftX + rotatedLabelXOffset, commentBoxY + 109);

        // Hilfslinie nach Label der Dauertabelle
        content.setLineWidth(thinLine);
        // Lines at x 364 after the label strip and at x 399 after the days column, down to y 137;
        // the heading line sits at 426 - 31 = 395.
        int tableLabelSeparatorX = tableLeftX + sideLabelBoxWidth;
        Rendering.drawLine(content, tableLabelSeparatorX, yearsRangesBoxBottomY, tableLabelSeparatorX, bottomBound + commentBoxHeight);

        // Hilfslinie die die Dauertabelle in das Tage / Jahreswerte Teil trennt
        int tableDaysSeparatorX = tableLabelSeparatorX + 35;
        Rendering.drawLine(content, tableDaysSeparatorX, yearsRangesBoxBottomY, tableDaysSeparatorX, bottomBound + commentBoxHeight);
        int tableHeadingSeparatorOffset = 31;
        int tableHeadingSeparatorY = yearsRangesBoxBottomY - tableHeadingSeparatorOffset;
        Rendering.drawLine(content, tableLabelSeparatorX, tableHeadingSeparatorY, rightBound, tableHeadingSeparatorY);

        // Hilfslinien für Unterteilung der Spalten der Tabelle in den Bereichen AJ / KJ / Höhe / Durchschnitt 
        int tableHeadingVerticalSeparator1X = tableDaysSeparatorX + 31;
        // Heading dividers at x 430 and 461 rise 18 points above the line at 395; those at 492 and
        // 523 rise only 13, leaving space over the three multi-year columns for the shared range
        // text at y 412.
        int tableHeadingVerticalSeparatorHeight = 18;
        Rendering.drawLine(content, tableHeadingVerticalSeparator1X, tableHeadingSeparatorY + tableHeadingVerticalSeparatorHeight, tableHeadingVerticalSeparator1X, tableHeadingSeparatorY);
        int tableHeadingVerticalSeparator2X = tableHeadingVerticalSeparator1X + 31;
        Rendering.drawLine(content, tableHeadingVerticalSeparator2X, tableHeadingSeparatorY + tableHeadingVerticalSeparatorHeight, tableHeadingVerticalSeparator2X, tableHeadingSeparatorY);
        int tableHeadingVerticalSeparator3X = tableHeadingVerticalSeparator2X + 31;
        Rendering.drawLine(content, tableHeadingVerticalSeparator3X, tableHeadingSeparatorY + 13, tableHeadingVerticalSeparator3X, tableHeadingSeparatorY);
        int tableHeadingVerticalSeparator4X = tableHeadingVerticalSeparator3X + 31;
        Rendering.drawLine(content, tableHeadingVerticalSeparator4X, tableHeadingSeparatorY + 13, tableHeadingVerticalSeparator4X, tableHeadingSeparatorY);
        content.setLineWidth(thickLine);

        // Beschriftung "Niedrigwasser"
        int nwBoxWidth = 150;
        // The low-water half runs from x 78 to 228 and the high-water half from 228 to 348; the
        // titles go at y 209, at x 136 and 260.
        int nwBoxLeftX = leftBound + sideLabelBoxWidth;
        int nwBoxRightX = nwBoxLeftX + nwBoxWidth;
        Rendering.textAt(content, nwBoxLeftX + 58, extremeValuesBoxTopY - 26, "Niedrigwasser", font, 10);

        // Hilfslinie die NW/HW Bereiche trennt
        Rendering.drawLine(content, nwBoxRightX, bottomBound + commentBoxHeight, nwBoxRightX, extremeValuesBoxTopY - 11);
        // Redraws the top edge of the extremes band at y 235, from x 78 to 348.
        Rendering.drawLine(content, nwBoxLeftX, extremeValuesBoxTopY, rightBound - tableWidth, extremeValuesBoxTopY);

        // Hilfslinien die ExtremWert Bereiche verschiedener extremwerte trennen
        int extremesShortLineStartY = nwhwSeparatorY + 8;
        // Short column dividers from y 204 to 196: at x 186, 166 and 134 for low water and at 306,
        // 286 and 254 for high water.
        int offsetExtremeSeparator1 = 42;
        int extremesXNiedrigwasser = nwBoxRightX;
        Rendering.drawLine(content, extremesXNiedrigwasser - offsetExtremeSeparator1, extremesShortLineStartY, extremesXNiedrigwasser - offsetExtremeSeparator1, nwhwSeparatorY);
        int offsetExtremeSeparator2 = 62;
        Rendering.drawLine(content, extremesXNiedrigwasser - offsetExtremeSeparator2, extremesShortLineStartY, extremesXNiedrigwasser - offsetExtremeSeparator2, nwhwSeparatorY);
        int offsetExtremeSeparator3 = 94;
        Rendering.drawLine(content, extremesXNiedrigwasser - offsetExtremeSeparator3, extremesShortLineStartY, extremesXNiedrigwasser - offsetExtremeSeparator3, nwhwSeparatorY);
        // The variable is reused for the high-water half, now with its right edge at the start of
        // the duration table.
        extremesXNiedrigwasser = rightBound - tableWidth;
        Rendering.drawLine(content, extremesXNiedrigwasser - offsetExtremeSeparator1, extremesShortLineStartY, extremesXNiedrigwasser - offsetExtremeSeparator1, nwhwSeparatorY);
        Rendering.drawLine(content, extremesXNiedrigwasser - offsetExtremeSeparator2, extremesShortLineStartY, extremesXNiedrigwasser - offsetExtremeSeparator2, nwhwSeparatorY);
        Rendering.drawLine(content, extremesXNiedrigwasser - offsetExtremeSeparator3, extremesShortLineStartY, extremesXNiedrigwasser - offsetExtremeSeparator3, nwhwSeparatorY);
        Rendering.textAt(content, nwBoxRightX + 32, extremeValuesBoxTopY - 26, "Hochwasser", font, 10);
    }

    /**
     * The font is set before beginText and stays the current font after this method returns.
     */
    private void rotatedSideBoxLabel(PDPageContentStream content, String text, float x, float y) throws IOException {
        content.setFont(font, 10);
        content.beginText();
        // A rotation of π/2 around (x, y) turns the baseline to point upward, so the text starts
        // at (x, y) and reads from bottom to top.
        content.setTextMatrix(Matrix.getRotateInstance(Math.PI / 2d, x, y));
        content.showText(text);
        content.endText();
    }

    /**
     * Days 10 and 20 get a blank row after them, which splits the month into three blocks of rows.
     */
    private static boolean verticalSpaceAfterDay(int day) {
        return day == 10 || day == 20;
    }

    private void header(PDPageContentStream content) throws IOException {
        // The two checks are separate ifs, so a mode that is neither nachRichtlinie nor analog
        // gets no letter block.
        if (model.configuration().modus() == JahrbuchModus.nachRichtlinie)
            bigParameterLetterAndUnitNachRichtlinie(content);
        if (model.configuration().modus() == JahrbuchModus.analog)
            bigParameterLetterAndUnitAnalog(content);

        TabellenHeaderRenderModel header = model.headerUndFooterModel();
        float fontSize = 8;
        // The four-argument textAt calls pass no font, so the setFont call that comes before each
        // one decides its size.
        content.setFont(font, fontSize);
        int labelRow1Y = 813;
        int labelRow2Y = 799;
        int labelRow3Y = 785;
        int labelColumn1X = leftBound;
        int colonColumn1X = labelColumn1X + 20;

        // Linke Spalte

        /*
         * 1. Zeile
         */
        Rendering.textAt(content, labelColumn1X, labelRow1Y, "A");
        // "Eo" is drawn at 6 points and 2 points lower, as a subscript beside the "A"; the next
        // line returns to 8 points.
        content.setFont(font, 6);
        Rendering.textAt(content, labelColumn1X + 6, labelRow1Y - 2, "Eo");

        content.setFont(font, fontSize);
        Rendering.textAt(content, colonColumn1X, labelRow1Y, ":");
        int xOffsetValue = 29;
        int xOffsetUnit = 65;
        float valueFontSize = 7;
        Rendering.textAt(content, colonColumn1X + xOffsetValue, labelRow1Y, header.wertFür(TabellenHeaderRenderModel.felder.einzugsgebiet), font, valueFontSize);
        Rendering.textAt(content, colonColumn1X + xOffsetUnit, labelRow1Y, header.wertFür(TabellenHeaderRenderModel.felder.einzugsgebiet_einheit), font, fontSize);

        /*
         * 2. Zeile
         */
        Rendering.textAt(content, labelColumn1X, labelRow2Y, "PNP");
        Rendering.textAt(content, colonColumn1X, labelRow2Y, ":");
        // The height-system value and a "+" are put between the colon and the zero-point value.
        Rendering.textAt(content, colonColumn1X + 5, labelRow2Y, header.wertFür(TabellenHeaderRenderModel.felder.nullpunkt_höhenbezugssystem) + " +", font, valueFontSize);
        Rendering.textAt(content, colonColumn1X + xOffsetValue, labelRow2Y, header.wertFür(TabellenHeaderRenderModel.felder.nullpunkt), font, valueFontSize);
        Rendering.textAt(content, colonColumn1X + xOffsetUnit, labelRow2Y, header.wertFür(TabellenHeaderRenderModel.felder.nullpunkt_einheit), font, fontSize);

        /*
         * 3. Zeile
         */
        Rendering.textAt(content, labelColumn1X, labelRow3Y, "Lage");
        Rendering.textAt(content, colonColumn1X, labelRow3Y, ":");
        Rendering.textAt(content, colonColumn1X + xOffsetValue, labelRow3Y, header.wertFür(TabellenHeaderRenderModel.felder.lage), font, valueFontSize);
        Rendering.textAt(content, colonColumn1X + xOffsetUnit, labelRow3Y, header.wertFür(TabellenHeaderRenderModel.felder.lage_einheit), font, fontSize);
        // Drops to 6 points for the reference-point text; the middle column sets 8 points again
        // before drawing.
        content.setFont(font, 6);
        Rendering.textAt(content, colonColumn1X + 80, labelRow3Y, header.wertFür(TabellenHeaderRenderModel.felder.lage_bezugspunkt));

        // Mittlere Spalte

        /*
         * 1. Zeile
         */
        content.setFont(font, fontSize);
        // The middle column starts at x 337 with its colons at 374; the right column uses the
        // fixed x 470 and 512.
        int labelColumn2X = leftBound + 275;
        int colonColumn2X = labelColumn2X + 37;
        int xOffset = 5;
        Rendering.textAt(content, labelColumn2X, labelRow1Y, "Pegel");
        Rendering.textAt(content, colonColumn2X, labelRow1Y, ":");
        Rendering.textAt(content, colonColumn2X + xOffset, labelRow1Y, header.wertFür(TabellenHeaderRenderModel.felder.pegel), font, valueFontSize);

        /*
         * 2. Zeile
         */
        Rendering.textAt(content, labelColumn2X, labelRow2Y, "Gewässer", font, fontSize);
        Rendering.textAt(content, colonColumn2X, labelRow2Y, ":");
        Rendering.textAt(content, colonColumn2X + xOffset, labelRow2Y, header.wertFür(TabellenHeaderRenderModel.felder.gewässer), font, valueFontSize);

        /*
         * 3. Zeile
         */
        Rendering.textAt(content, labelColumn2X, labelRow3Y, "Teilgebiet", font, fontSize);
        Rendering.textAt(content, colonColumn2X, labelRow3Y, ":");
        Rendering.textAt(content, colonColumn2X + xOffset, labelRow3Y, header.wertFür(TabellenHeaderRenderModel.felder.teilgebiet), font, valueFontSize);

        // Rechte Spalte
        int labelColumn3X = 470;
        int colonColumn3X = 512;
        /*
         * 1. Zeile
         */
        Rendering.textAt(content, labelColumn3X, labelRow1Y, "Nr.", font, fontSize);
        Rendering.textAt(content, colonColumn3X, labelRow1Y, ":");
        // Values in the right column end at x 553, one point inside the right bound.
        Rendering.textRightAlignedAt(content, rightBound - 1, labelRow1Y, header.wertFür(TabellenHeaderRenderModel.felder.nr), font, fontSize);

        /*
         * 2. Zeile
         */
        Rendering.textAt(content, labelColumn3X, labelRow2Y, "Zeitbezug", font, fontSize);
        Rendering.textAt(content, colonColumn3X, labelRow2Y, ":");
        // The time-reference value is the fixed text "MEZ"; it does not come from the model.
        Rendering.textRightAlignedAt(content, rightBound - 1, labelRow2Y, "MEZ", font, fontSize);

        /*
         * 3. Zeile
         */
        Rendering.textAt(content, labelColumn3X, labelRow3Y, "Datenstand", font, fontSize);
        Rendering.textAt(content, colonColumn3X, labelRow3Y, ":");
        // The data-status value is drawn one point smaller than its label, at 7 points.
        Rendering.textRightAlignedAt(content, rightBound - 1, labelRow3Y, header.wertFür(TabellenHeaderRenderModel.felder.datenstand), font, fontSize - 1);
    }

    private final int verschiebung = -18;

    /**
     * Same layout as topLineNachRichtlinie; only the left-hand text differs, here the fixed analog
     * title.
     */
    private void topLineAnalog(PDPageContentStream content) throws IOException {
        int topTextY = 834;
        int topLineY = 831;
        content.setFont(font, 9);
        Rendering.textAt(content, leftBound, topTextY, "Darstellung analog Jahrbuch");
        Abflussjahresreihe range = model.configuration().hydrologicalYearsRange();
        // The leading "" makes the + a string concatenation; without it the year and the char '-'
        // would add as numbers. With 1991 and 2020 the result is "1991-2020".
        String yearRange = "" + range.startYear().year() + '-' + range.endYear().year();
        Rendering.textAt(content, 510, topTextY, yearRange);
        String topText = "Flussgebietseinheit " + model.headerUndFooterModel().wertFür(TabellenHeaderRenderModel.felder.flussgebietseinheit);
        // Centred at x 315 in 11 points, and drawn after the 9-point texts.
        Rendering.textCenteredAt(content, 315, topTextY, topText, font, 11);
        Rendering.drawLine(content, leftBound, topLineY, rightBound, topLineY);
    }

    private void topLineNachRichtlinie(PDPageContentStream content) throws IOException {
        int topTextY = 834;
        int topLineY = 831;
        content.setFont(font, 9);
        // Left-hand text comes from überschriftLinksObenDGJ in this mode.
        Rendering.textAt(content, leftBound, topTextY, model.überschriftLinksObenDGJ());
        Abflussjahresreihe range = model.configuration().hydrologicalYearsRange();
        String yearRange = "" + range.startYear().year() + '-' + range.endYear().year();
        Rendering.textAt(content, 510, topTextY, yearRange);
        String topText = "Flussgebietseinheit " + model.headerUndFooterModel().wertFür(TabellenHeaderRenderModel.felder.flussgebietseinheit);
        Rendering.textCenteredAt(content, 315, topTextY, topText, font, 11);
        Rendering.drawLine(content, leftBound, topLineY, rightBound, topLineY);
    }

    private void bigParameterLetterAndUnitAnalog(PDPageContentStream content) throws IOException {
        int letterX = leftBound + 229;
        // In analog mode a small text block is centred at x 291: the data name, the unit, and the
        // ungeprüft description of Geprufcftstatus.
        Rendering.textCenteredAt(content, letterX, 810, model.configuration().abflussOderWasserstand().datenname(), font, 8);
        Rendering.textCenteredAt(content, letterX, 800, model.einheit(), font, 8);
        Rendering.textCenteredAt(content, letterX, 790, Geprufcftstatus.ungeprüft.beschreibung(), font, 8);
    }

    private void bigParameterLetterAndUnitNachRichtlinie(PDPageContentStream content) throws IOException {
        var letterFont = PDType1Font.HELVETICA_BOLD;
        var letterFontSize = 30f;
        int letterX = leftBound + 247;
        // Grey fill applies only to the large letter; it is set back to black next, otherwise the
        // unit and all later text would also print grey.
        content.setNonStrokingColor(Color.GRAY);
        // Letter in 30-point Helvetica Bold, centred at x 309 and y 800, with the unit below it at
        // y 785.
        Rendering.textCenteredAt(content, letterX, 800, model.buchstabe(), letterFont, letterFontSize);
        content.setNonStrokingColor(Color.BLACK);
        Rendering.textCenteredAt(content, letterX, 785, model.einheit(), font, 8);
    }

    private boolean isQ() {
        // True only for the Q parameter; this switches on the "W in cm" heading and, together with
        // abflussspendeAngeben, the spende labels.
        return model.configuration().abflussOderWasserstand() == AbflussOderWasserstand.Q;
    }

    private static final NumberFormat kmFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.GERMAN));
    /**
     * Helvetica is a standard PDF font, so it is not embedded in the file.
     */
    private static final PDFont font = PDType1Font.HELVETICA;
    private static final int bigFontSize = 10;
    /**
     * Passed to every Column together with the font and font size.
     */
    private static final float lineHeightOffset = -13f / 10f;
    /**
     * Frame limits in PDF points before the 14-point shift: x from 62 to 554 and y from 77 to 775
     * on a 595 by 842 page.
     */
    private static final int topBound = 775;
    private static final int bottomBound = 77;
    private static final int leftBound = 62;
    private static final int rightBound = 554;
    private static final float thinLine = 0.5f;
    private static final float thickLine = 1f;
    /**
     * Step between the month columns in the daily and monthly blocks; the first month's right edge
     * is 102.5 + 31.8.
     */
    private static final float monthColumnWidth = 31.8f;
    /**
     * Unit shown beside the spende rows.
     */
    private static final String einheitAbflussspende = "l/s km²";
    // TODO: Lässt sich 200 und 226 errechnen?
    private static final int extremewerteY = 190;
    private static final int extremwerteHeaderY = 200;
    private static final int extremwerteYearsHeaderY = 226;
    /**
     * Offsets added to each side's base x from xPositionsForHochwasserNiedrigwasserPages, giving
     * each column's right edge.
     */
    private static Map<ExtremwerteRenderModel.HochOderNiedrigwasser, Map<ExtremwerteRenderModel.Spalte, Integer>> translateXforExtremwertSpalte = Map.ofEntries(
        Map.entry(
            Niedrigwasser,
            Map.ofEntries(
                    Map.entry(Wert, 2),
                    Map.entry(Spende, 31),
                    Map.entry(Wasserstand, 52),
                    Map.entry(Datum, 90))),
        Map.entry(
                Hochwasser,
                Map.ofEntries(
                        Map.entry(Wert, 0),
                        Map.entry(Spende, 30),
                        Map.entry(Wasserstand, 47),
                        Map.entry(Datum, 87)))
    );

    /**
     * Base x values: 62 + 71 = 133 for low water and 133 + 56 + 67 = 256 for high water.
     */
    private static Map<ExtremwerteRenderModel.HochOderNiedrigwasser, Integer> xPositionsForHochwasserNiedrigwasserPages =
            Map.ofEntries(Map.entry(Niedrigwasser, leftBound + 71), Map.entry(Hochwasser, leftBound + 71 + 56 + 67));

    /**
     * Absolute x of each column header at y 200; the high-water headers are the low-water ones
     * moved right by 120.
     */
    private static Map<ExtremwerteRenderModel.HochOderNiedrigwasser, Map<ExtremwerteRenderModel.Spalte, Integer>> extremwerteHeaderXPostions =
            Map.ofEntries(
                    Map.entry(Niedrigwasser, Map.ofEntries(
                            Map.entry(Wert, 115),
                            Map.entry(Spende, 140),
                            Map.entry(Wasserstand, 173),
                            Map.entry(Datum, 198)
                    )),
                    Map.entry(Hochwasser, Map.ofEntries(
                            Map.entry(Wert, 235),
                            Map.entry(Spende, 260),
                            Map.entry(Wasserstand, 293),
                            Map.entry(Datum, 318)
                    ))
            );

    /**
     * Year headings above the single-year main values: the year type at y 417, the year at 409,
     * and the column titles at 398.
     */
    private void spaltenBeschriftungenHauptwerteJahr(PDPageContentStream content) throws IOException {
        Rendering.textAt(content, 166, 417, "Abflussjahr", font, 7);
        Rendering.textAt(content, 178, 409, String.valueOf(model.configuration().abflussjahr().year()), font, 7);
        Rendering.textAt(content, 292, 417, "Kalenderjahr", font, 7);
        Rendering.textAt(content, 300, 409, String.valueOf(model.configuration().kalenderjahr().year()), font, 7);

        int yearHeadingsY = 398;
        Rendering.textAt(content, 116, yearHeadingsY, "Jahr", font, 7);
        // The two-line "W in cm" heading, centred at x 155 above the water-level column, is drawn
        // only for discharge.
        if (isQ()) {
            Rendering.textCenteredAt(content, 155, 405, "W in", font, 7);
            Rendering.textCenteredAt(content, 155, 398, "cm", font, 7);

        }
        Rendering.textAt(content, 175, yearHeadingsY, "Datum", font, 7);
        Rendering.textAt(content, 215, yearHeadingsY, "Winter", font, 7);
        Rendering.textAt(content, 245, yearHeadingsY, "Sommer", font, 7);
        Rendering.textAt(content, 283, yearHeadingsY, "Jahr", font, 7);
        Rendering.textAt(content, 316, yearHeadingsY, "Datum", font, 7);
    }

    /**
     * Seven labels, matching the seven rows drawn for each month by
     * monatshauptwerteDerZeitreiheNachRichtlinie at the same y.
     */
    private void zeilenbeschriftungenMonatshauptwerteZeitreihe(PDPageContentStream content, float fontSize, float columnsY) throws IOException {
        var titles = new Column(lineHeightOffset, font, fontSize);
        titles.add("  Jahr");
        titles.add("  N" + model.configuration().abflussOderWasserstand().symbol());
        titles.add("  MN" + model.configuration().abflussOderWasserstand().symbol());
        titles.add("  M" + model.configuration().abflussOderWasserstand().symbol());
        titles.add("  MH" + model.configuration().abflussOderWasserstand().symbol());
        titles.add("  H" + model.configuration().abflussOderWasserstand().symbol());
        titles.add("  Jahr");
        titles.draw(content, 81, columnsY);
    }

    /**
     * Convenience overload that draws the column right-aligned.
     */
    private void zeichneJahreshaupwerteInSpalte(PDPageContentStream content, Map<ZeilenJahreshauptwerte, ? extends Map<SpaltenJahreshauptwerte, String>> model, SpaltenJahreshauptwerte spalte, float fontSize, int x, int y) throws IOException {
        zeichneJahreshaupwerteInSpalte(content, model, spalte, fontSize, x, y, true);
    }

    /**
     * Seven rows: N, M, H, a blank row, then the three spende rows, matching the label column when
     * the spende labels are shown.
     */
    private void zeichneJahreshaupwerteInSpalte(PDPageContentStream content, Map<ZeilenJahreshauptwerte, ? extends Map<SpaltenJahreshauptwerte, String>> model, SpaltenJahreshauptwerte spalte, float fontSize, int x, int y, boolean rightAligned) throws IOException {
        var column = new Column(lineHeightOffset, font, fontSize);
        column.add(model.get(ZeilenJahreshauptwerte.N).get(spalte));
        column.add(model.get(ZeilenJahreshauptwerte.M).get(spalte));
        column.add(model.get(ZeilenJahreshauptwerte.H).get(spalte));
        column.add("");
        column.add(model.get(ZeilenJahreshauptwerte.N_spende).get(spalte));
        column.add(model.get(ZeilenJahreshauptwerte.M_spende).get(spalte));
        column.add(model.get(ZeilenJahreshauptwerte.H_spende).get(spalte));
        // Right-aligned columns end at x; left-aligned ones, used for dates, start at x.
        if (rightAligned)
            column.drawRightAligned(content, x, y);
        else
            column.draw(content, x, y);
    }

    /**
     * Set while the instance is built and read by both duration-table column builders, so the
     * Iterable from tage() must allow repeated iteration in the same order.
     */
    private final Iterable<String> tageFuerDauertabelle = DauertabelleRenderModel.tage();
}
