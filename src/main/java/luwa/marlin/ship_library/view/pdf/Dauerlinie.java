/*
 * Renders the duration curve of one gauging station as a PDF chart. writeTo builds the chart
 * through chart() and hands it to Chart.writeAsPDF. chart() loads the station, the height
 * transform, the failure years and the daily means for the year series. CalculatePlotData turns
 * these into three series: the mean curve and the upper and lower envelopes. Subtitles, an
 * optional axis clamp for NHN heights, a legend, a mean marker and a step renderer are then added
 * on top. Every helper reads the constructor's fields, and no field is changed after construction.
 */
package luwa.marlin.ship_library.view.pdf;

import java.awt.Color;
import java.awt.Font;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import luwa.marlin.ship_library.model.AbflussOderWasserstand;
import luwa.marlin.ship_library.model.Dauertabelle;
import luwa.marlin.ship_library.model.Dauerzahlen;
import luwa.marlin.ship_library.model.Messstelle;
import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.model.Tagesmittelwerte;
import luwa.marlin.ship_library.model.Wertebereich;
import luwa.marlin.ship_library.model.value.NHNTransformationOfTimestampedValues;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.model.year.Abflussjahresreihe;
import luwa.marlin.ship_library.model.year.Ausfalljahre;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.util.Format;
import luwa.marlin.ship_library.view.pdf.helpers.Chart;
import luwa.marlin.ship_library.view.pdf.helpers.WertFormatierer;
import luwa.marlin.ship_library.view.pdf.helpers.XYStepPathRenderer;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;
import luwa.marlin.web.OutputView;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYTitleAnnotation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;
import org.joda.time.DateTime;
import org.joda.time.Interval;

public class Dauerlinie implements OutputView {

    private final long messstellenNummer;
    private final Parameter parameter;
    private final Abflussjahresreihe range;
    private final DatenRepository datenRepository;
    private final Color color;
    private final WasserstandBezugshuf6he wasserstandBezugshöhe;
    /**
     * Static and shared by all instances; subtitles and tick labels use copies made with
     * deriveFont(12f), so this 14-point base stays unchanged.
     */
    private static final Font arial = new Font("Arial", Font.PLAIN, 14);

    public Dauerlinie(long messstellenNummer, Parameter parameter, Abflussjahresreihe range, DatenRepository datenRepository, Color color, WasserstandBezugshuf6he wasserstandBezugshöhe) {
        this.messstellenNummer = messstellenNummer;
        this.parameter = parameter;
        this.range = range;
        this.datenRepository = datenRepository;
        this.color = color;
        this.wasserstandBezugshöhe = wasserstandBezugshöhe;
    }

    @Override
    public String name() {
        return "Dauerlinie";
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
    public void writeTo(OutputStream out) throws Exception {
        // Any exception from building the chart propagates to the caller before anything is
        // written.
        Chart.writeAsPDF(out, chart());
    }

    private JFreeChart chart() throws Exception {
        // The station is used only for the chart title, which shows number, location and water
        // body.
        Messstelle messstelle = datenRepository.messstelle(messstellenNummer);

        // The transform is applied while the daily means are loaded, so every plotted value is
        // already in the chosen reference height.
        NHNTransformationOfTimestampedValues transformation = NHNTransformationOfTimestampedValues.buildNHNTransform(messstellenNummer, datenRepository, wasserstandBezugshöhe);
        Interval interval = range.interval();
        // The failure years are loaded first because three later steps need them: the daily-mean
        // query, the Dauertabelle and the right-aligned comment subtitle.
        Ausfalljahre ausfalljahre = datenRepository.ausfalljahre(messstellenNummer, parameter, interval);

        // The TimestampedValue::compareTo argument supplies the ordering used for the loaded
        // values.
        Tagesmittelwerte tagesmittelwerte = datenRepository.tagesmittelwerte(messstellenNummer, parameter, interval, ausfalljahre, 1.0, transformation, TimestampedValue::compareTo);

        // The order of the series matters: index 0 is the mean curve, 1 the upper envelope and 2
        // the lower one, matching the setSeriesPaint calls further down.
        XYSeriesCollection dataSet = CalculatePlotData(ausfalljahre, tagesmittelwerte);

        // Create chart
        JFreeChart chart = ChartFactory.createXYLineChart(
            messstellenNummer + " - " + messstelle.standort() + " - " + messstelle.gewässer(),
            "Tage", parameter.symbol() + " in " + AbflussOderWasserstand.fromParameter(parameter).einheitLang(wasserstandBezugshöhe),
            dataSet, PlotOrientation.VERTICAL,
            false, false, false);

        // The three false flags of createXYLineChart turn off the built-in legend, tooltips and
        // URLs; a legend is placed inside the plot later instead.
        chart.setBackgroundPaint(Color.white);
        chart.setBackgroundImageAlpha(0.0f);
        chart.getTitle().setFont(arial);
        chart.getTitle().setPadding(10, 1, 1, 1);
        // Subtitles stack at the top in the order they are added, so reordering these calls moves
        // the text lines relative to each other.
        chart.addSubtitle(createStandDatum());
        chart.addSubtitle(textElement("Dauerlinie " + parameter.nameSingular(), HorizontalAlignment.LEFT, 1, -16, 50));  // fragile ad-hoc implementation
        chart.addSubtitle(textBeschreibungDerAbflussjahresreihe());
        chart.addSubtitle(textElement(ausfalljahre.comment(), HorizontalAlignment.RIGHT, 12, 1, 0));

        // Only NHN heights get a y-range clamped to the rounded bounds of the daily means. An
        // invalid range returns the chart early with an error line and without legend, mean
        // marker, axis styling or step renderer.
        if (wasserstandBezugshöhe == WasserstandBezugshuf6he.MeterÜberNHNnachHS170) {
            Wertebereich bereich = tagesmittelwerte.werte().Wertebereich();
            if (!bereich.istGültig()) {
                chart.addSubtitle(fehlermeldung("FEHLER: Keine passenden Wasserstandsdaten oder fehlende NHN Daten zu Pegelnullpunkten im gewählten Zeitraum!"));
                return chart;
            } else {
                chart.getXYPlot().getRangeAxis().setRange(bereich.GerundeteUntergrenze(), bereich.GerundeteObergrenze());
            }
        }

        XYPlot plot = chart.getXYPlot();
        // The legend is built from the plot's series and anchored top-left at 2% from the left and
        // 98% up in relative plot coordinates, at most 30% of the plot wide.
        LegendTitle legend = new LegendTitle(plot);
        legend.setItemFont(arial);
        legend.setBackgroundPaint(Color.white);
        XYTitleAnnotation legendAnnotation = new XYTitleAnnotation(0.02, 0.98, legend, RectangleAnchor.TOP_LEFT);
        legendAnnotation.setMaxWidth(0.3d);
        plot.addAnnotation(legendAnnotation);

        // The mean over the range is computed here and again for the marker value; no marker is
        // drawn when it is a gap.
        if (!tagesmittelwerte.mw(range).istLücke()) {
            WertFormatierer wertFormatierer = new WertFormatierer("-");
            // The marker sits at the mean rounded for the parameter type and reference height, so
            // it lines up with how values are shown elsewhere.
            ValueMarker mw = new ValueMarker(wertFormatierer.gerundeterWert(tagesmittelwerte.mw(range).wert(), AbflussOderWasserstand.fromParameter(parameter), wasserstandBezugshöhe));
            mw.setLabel("M" + parameter.symbol());
            mw.setLabelPaint(color);
            mw.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
            mw.setLabelTextAnchor(TextAnchor.BOTTOM_RIGHT);
            mw.setPaint(color);
            plot.addRangeMarker(mw);
        }

        ValueAxis x = chart.getXYPlot().getDomainAxis();
        x.setLabelFont(arial);
        x.setTickLabelFont(arial.deriveFont(12f));
        // A fixed domain of 0 to 365 covers the day indices 0 to 364 produced by
        // CalculatePlotData.
        x.setRange(0, 365);

        plot.getRangeAxis().setLabelFont(arial);
        plot.getRangeAxis().setTickLabelFont(arial.deriveFont(12f));
        plot.setBackgroundPaint(Color.white);
        plot.setBackgroundImageAlpha(0.0f);
        plot.setDomainGridlinePaint(Color.gray);
        plot.setRangeGridlinePaint(Color.gray);

        // The step renderer colours series 0 with the configured colour, series 1 red and series 2
        // black, so the envelopes stand out from the mean curve.
        XYLineAndShapeRenderer step = new XYStepPathRenderer();
        step.setDrawSeriesLineAsPath(true);
        step.setBaseShapesFilled(false);
        step.setSeriesPaint(0, color);
        step.setSeriesPaint(1, Color.red);
        step.setSeriesPaint(2, Color.black);

        plot.setRenderer(step);

        return chart;
    }

    /**
     * Builds a Dauertabelle from the daily means and failure years, then reads three per-day maps
     * from it for day indices 0 through 364. Keys outside that span are ignored, and days without
     * a value arrive as NaN.
     */
    private XYSeriesCollection CalculatePlotData(Ausfalljahre ausfalljahre, Tagesmittelwerte tagesmittelwerte) {
        Dauertabelle dauertabelle = new Dauertabelle(tagesmittelwerte, ausfalljahre, wasserstandBezugshöhe);
        Map<Integer, Double> obereHüllwerte = obereHüllwerte(dauertabelle);
        Map<Integer, Double> mittlereWerte = mittlereWerte(dauertabelle);
        Map<Integer, Double> untereHüllwerte = untereHüllwerte(dauertabelle);

        // These series names are the labels shown in the legend annotation.
        XYSeries durationCurve = new XYSeries("Dauerlinie");
        XYSeries upperEnvelope = new XYSeries("obere Hüllkurve");
        XYSeries lowerEnvelope = new XYSeries("untere Hüllkurve");
        for (int i = 0; i < 365; i++) {
            durationCurve.add(i, mittlereWerte.get(i));
            upperEnvelope.add(i, obereHüllwerte.get(i));
            lowerEnvelope.add(i, untereHüllwerte.get(i));
        }
        XYSeriesCollection dataSet = new XYSeriesCollection();
        dataSet.addSeries(durationCurve);
        dataSet.addSeries(upperEnvelope);
        dataSet.addSeries(lowerEnvelope);

        return dataSet;
    }

    private TextTitle textBeschreibungDerAbflussjahresreihe() {
        // The line of text is made from the start and end years of the range, for example
        // "Abflussjahre 1991 - 2020".
        TextTitle years = new TextTitle("Abflussjahre " + range.startYear().year() + " - " + range.endYear().year());
        years.setFont(arial.deriveFont(12f));
        years.setPosition(RectangleEdge.TOP);
        years.setTextAlignment(HorizontalAlignment.LEFT);
        years.setHorizontalAlignment(HorizontalAlignment.LEFT);
        years.setPadding(1, 1, 1, 1);
        years.setMargin(1, 50, 0, 0);
        return years;
    }

    /**
     * Uses the same font, padding and 50-unit left margin as the year-range line, so an error
     * message takes that line's place in the layout.
     */
    private TextTitle fehlermeldung(String text) {
        TextTitle meldung = new TextTitle(text);
        meldung.setFont(arial.deriveFont(12f));
        meldung.setPosition(RectangleEdge.TOP);
        meldung.setTextAlignment(HorizontalAlignment.LEFT);
        meldung.setHorizontalAlignment(HorizontalAlignment.LEFT);
        meldung.setPadding(1, 1, 1, 1);
        meldung.setMargin(1, 50, 0, 0);
        return meldung;
    }

    /**
     * Package-visible helper for one top-edge text line. The right padding and the top and left
     * margins come from the caller. For example, (1, -16, 50) pulls the line up by 16 units and
     * indents it by 50, while (12, 1, 0) right-aligns it with a 12-unit gap.
     */
    static TextTitle textElement(String text, HorizontalAlignment alignment, double rightPadding, double topMargin, double leftMargin) {
        TextTitle type = new TextTitle(text);
        type.setFont(arial.deriveFont(12f));
        type.setPosition(RectangleEdge.TOP);
        type.setTextAlignment(alignment);
        type.setHorizontalAlignment(alignment);
        type.setPadding(1, 1, 1, rightPadding);
        type.setMargin(topMargin, leftMargin, 0, 0);
        return type;
    }

    /**
     * The date comes from new DateTime() at render time, so two renders on different days differ.
     * The right padding of 12 matches the right-aligned failure-year comment.
     */
    static TextTitle createStandDatum() {
        TextTitle dataStatus = new TextTitle("Stand: " + Format.formatDay(new DateTime()));
        dataStatus.setFont(arial.deriveFont(12f));
        dataStatus.setPosition(RectangleEdge.TOP);
        dataStatus.setTextAlignment(HorizontalAlignment.RIGHT);
        dataStatus.setHorizontalAlignment(HorizontalAlignment.RIGHT);
        dataStatus.setPadding(1, 1, 1, 12);
        dataStatus.setMargin(-16, 0, 0, 0);       // fragile ad-hoc implementation
        return dataStatus;
    }

    /**
     * Like the two methods below, this passes Dauerzahlen.AlleTage and converts the result through
     * missingValuesToNAN.
     */
    private Map<Integer, Double> untereHüllwerte(Dauertabelle dauertabelle) {
        return missingValuesToNAN(dauertabelle.untereHüllwerteNachRichtlinie(range, AbflussOderWasserstand.fromParameter(parameter), Dauerzahlen.AlleTage));
    }

    private Map<Integer, Double> mittlereWerte(Dauertabelle dauertabelle) {
        return missingValuesToNAN(dauertabelle.mittlereWerteNachRichtlinie(range, AbflussOderWasserstand.fromParameter(parameter), Dauerzahlen.AlleTage));
    }

    private Map<Integer, Double> obereHüllwerte(Dauertabelle dauertabelle) {
        return missingValuesToNAN(dauertabelle.obereHüllwerteNachRichtlinie(range, AbflussOderWasserstand.fromParameter(parameter), Dauerzahlen.AlleTage));
    }

    /**
     * Copies every key one-for-one, turning an empty Optional into Double.NaN so that each day
     * still has an entry. An empty input map gives an empty result.
     */
    private static Map<Integer, Double> missingValuesToNAN(Map<Integer, Optional<Double>> givenMap) {
        HashMap<Integer, Double> result = new HashMap<>();
        givenMap.keySet().forEach(i -> {
            Optional<Double> maybeValue = givenMap.get(i);
            if (maybeValue.isPresent()) {
                result.put(i, maybeValue.get());
            } else {
                result.put(i, Double.NaN);
            }
        });
        return result;
    }

}
