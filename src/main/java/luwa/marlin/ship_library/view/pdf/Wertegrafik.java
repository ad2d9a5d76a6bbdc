/*
 * Builds a one-page PDF line chart of a station's values over the period a subclass supplies
 * through interval(). writeTo asks chart() for a JFreeChart and hands it to Chart.writeAsPDF.
 * chart() loads the station and its values in the chosen resolution, converting water levels via
 * an NHN transformation, and fills one XYSeries with NaN at gaps. It then sets titles and
 * subtitles, a MEZ time axis with German locale, optional monthly ticks and optional value bounds.
 * The repository is read on every writeTo call, not in the constructor.
 */
package luwa.marlin.ship_library.view.pdf;

import java.awt.Color;
import java.awt.Font;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

import luwa.marlin.ship_library.model.AbflussOderWasserstand;
import luwa.marlin.ship_library.model.Aufluf6sung;
import luwa.marlin.ship_library.model.Messstelle;
import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.model.value.NHNTransformationOfTimestampedValues;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.model.year.Ausfalljahre;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.util.Format;
import luwa.marlin.ship_library.view.pdf.helpers.Chart;
import luwa.marlin.ship_library.view.pdf.helpers.MonthlyTicks;
import luwa.marlin.time.TimeZone;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;
import luwa.marlin.web.OutputView;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.HorizontalAlignment;
import org.joda.time.Interval;
import org.joda.time.Months;

/**
 * Ganglinie einer Messstelle als einseitige PDF-Grafik. Die Unterklassen legen den Zeitraum fest; geladen werden die
 * Werte in der gewählten Auflösung, Wasserstände auf Wunsch über NHN.
 */
public abstract class Wertegrafik implements OutputView {

    // Monatsteilung nur für Zeiträume von 3 bis 15 Monaten: darunter zu wenige Striche, darüber überlappen die Beschriftungen.
    private static final int wenigsteMonateFürMonatsteilung = 3;
    private static final int meisteMonateFürMonatsteilung = 15;

    private final long messstellenNummer;
    private final Parameter parameter;
    private final DatenRepository datenRepository;
    private final Color color;
    private final Aufluf6sung auflösung;
    private final boolean monatsteilung;
    /**
     * wMin and wMax are only applied when the parameter is water level; either may be present
     * alone, and a missing bound keeps the axis's automatic value.
     */
    private final Optional<Integer> wMin;
    private final Optional<Integer> wMax;
    private final WasserstandBezugshuf6he wasserstandBezugshöhe;
    /**
     * One 14 pt Arial font serves the title and axis labels; tick labels use a 12 pt copy derived
     * from it.
     */
    private final Font arial;

    /**
     * @param monatsteilung Zeitachse in Monaten ({@link MonthlyTicks}) teilen, sofern der Zeitraum dafür passt;
     *                      sonst wählt JFreeChart die Teilung.
     * @param wMin          untere Grenze der Werteachse (nur für Wasserstände)
     * @param wMax          obere Grenze der Werteachse (nur für Wasserstände)
     */
    protected Wertegrafik(long messstellenNummer, Parameter parameter, DatenRepository datenRepository, Color color, Aufluf6sung auflösung,
            boolean monatsteilung, Optional<Integer> wMin, Optional<Integer> wMax, WasserstandBezugshuf6he wasserstandBezugshöhe) {
        // A null resolution is rejected here, with the list of allowed keys, because werte and
        // auflösungsText later switch on it.
        if (auflösung == null) {
            throw new IllegalArgumentException("Unbekannte Auflösung, erlaubt sind: "
                    + Arrays.stream(Aufluf6sung.values()).map(Aufluf6sung::key).collect(Collectors.joining(", ")));
        }
        this.messstellenNummer = messstellenNummer;
        this.parameter = parameter;
        this.datenRepository = datenRepository;
        this.color = color;
        this.auflösung = auflösung;
        this.monatsteilung = monatsteilung;
        this.wMin = wMin;
        this.wMax = wMax;
        this.wasserstandBezugshöhe = wasserstandBezugshöhe;
        arial = new Font("Arial", Font.PLAIN, 14);
    }

    /**
     * Der dargestellte Zeitraum; erst beim Schreiben abgefragt, weil die Unterklassen ihn nach dem Konstruktor setzen.
     */
    protected abstract Interval interval();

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
        Chart.writeAsPDF(out, chart());
    }

    private JFreeChart chart() throws Exception {
        // The station is loaded only to build the chart title from its number, location and water
        // body.
        Messstelle messstelle = datenRepository.messstelle(messstellenNummer);
        // interval() is read once, so the data query, the date subtitle and the axis range all use
        // the same period.
        Interval interval = interval();

        // Abflüsse haben keinen Pegelnullpunkt und werden nie umgerechnet.
        NHNTransformationOfTimestampedValues transformation = parameter == Parameter.w
                ? NHNTransformationOfTimestampedValues.buildNHNTransform(messstellenNummer, datenRepository, wasserstandBezugshöhe)
                : NHNTransformationOfTimestampedValues.doNothing();

        // The third argument of the add call below suppresses a change event per point; the series
        // is not yet part of a collection at that moment.
        XYSeries reihe = new XYSeries(parameter.nameSingular());
        boolean hatGültigeWerte = false;
        for (TimestampedValue wert : werte(interval, transformation)) {
            // Lücken als NaN unterbrechen die Linie.
            reihe.add(wert.timestamp().getMillis(), wert.istLücke() ? Double.NaN : wert.wert(), false);
            // The flag becomes true on the first non-gap value; with no values or only gaps it
            // stays false, and a notice subtitle is added below.
            hatGültigeWerte |= !wert.istLücke();
        }

        // The three false flags turn off legend, tooltips and URLs. The y-axis label combines the
        // symbol with the long unit name, which is given the reference height.
        JFreeChart chart = ChartFactory.createTimeSeriesChart(
            messstellenNummer + " - " + messstelle.standort() + " - " + messstelle.gewässer(),
            "Zeit (MEZ)", parameter.symbol() + " in " + AbflussOderWasserstand.fromParameter(parameter).einheitLang(wasserstandBezugshöhe),
            new XYSeriesCollection(reihe),
            false, false, false);

        chart.setBackgroundPaint(Color.white);
        chart.setBackgroundImageAlpha(0.0f);
        chart.getTitle().setFont(arial);
        chart.getTitle().setPadding(10, 1, 1, 1);
        chart.addSubtitle(Dauerlinie.createStandDatum());
        chart.addSubtitle(Dauerlinie.textElement(name() + " " + parameter.nameSingular(), HorizontalAlignment.LEFT, 1, -16, 50));  // fragile ad-hoc implementation wie in Dauerlinie
        // The end shown is one millisecond before the interval end because the interval excludes
        // its end, so an interval ending at midnight names the previous day as its last day.
        chart.addSubtitle(Dauerlinie.textElement(auflösungsText() + " " + Format.formatDay(interval.getStart()) + " - " + Format.formatDay(interval.getEnd().minusMillis(1)), HorizontalAlignment.LEFT, 1, 1, 50));
        if (!hatGültigeWerte) {
            // For water levels over NHN, missing values can also stem from missing gauge zero
            // heights, so a separate error text is used; every other case gets the plain no-data
            // notice.
            chart.addSubtitle(Dauerlinie.textElement(wasserstandBezugshöhe == WasserstandBezugshuf6he.MeterÜberNHNnachHS170 && parameter == Parameter.w
                    ? "FEHLER: Keine passenden Wasserstandsdaten oder fehlende NHN Daten zu Pegelnullpunkten im gewählten Zeitraum!"
                    : "Keine " + parameter.nameData() + " im gewählten Zeitraum vorhanden.", HorizontalAlignment.LEFT, 1, 1, 50));
        }

        XYPlot plot = chart.getXYPlot();

        // The axis from the factory is replaced by one in MEZ with German locale, and its range is
        // pinned to the exact interval instead of the data extent.
        DateAxis x = new DateAxis("Zeit (MEZ)", TimeZone.calendarTimeZoneMEZ, Locale.GERMANY);
        x.setRange(interval.getStartMillis(), interval.getEndMillis());
        int monate = Months.monthsIn(interval).getMonths();
        // Monthly ticks are used only when requested and the interval holds 3 to 15 whole months.
        // For example, a 12-month year gets them, while a 2-month or 24-month interval keeps
        // JFreeChart's own units.
        if (monatsteilung && monate >= wenigsteMonateFürMonatsteilung && monate <= meisteMonateFürMonatsteilung) {
            x.setTickUnit(new MonthlyTicks());
        }
        x.setLabelFont(arial);
        x.setTickLabelFont(arial.deriveFont(12f));
        plot.setDomainAxis(x);

        ValueAxis y = plot.getRangeAxis();
        // Example: with only wMax 300, the axis runs from its automatic lower bound to 300. For
        // discharge both bounds are ignored.
        if (parameter == Parameter.w && (wMin.isPresent() || wMax.isPresent())) {
            y.setRange(wMin.map(Integer::doubleValue).orElse(y.getLowerBound()), wMax.map(Integer::doubleValue).orElse(y.getUpperBound()));
        }
        y.setLabelFont(arial);
        y.setTickLabelFont(arial.deriveFont(12f));

        plot.setBackgroundPaint(Color.white);
        plot.setBackgroundImageAlpha(0.0f);
        plot.setDomainGridlinePaint(Color.gray);
        plot.setRangeGridlinePaint(Color.gray);

        // Lines without shapes, with each series drawn as one path in the colour given to the
        // constructor.
        XYLineAndShapeRenderer linie = new XYLineAndShapeRenderer(true, false);
        linie.setDrawSeriesLineAsPath(true);
        linie.setSeriesPaint(0, color);
        plot.setRenderer(linie);

        return chart;
    }

    /**
     * Each resolution calls a different repository method. The hourly and daily variants pass
     * Ausfalljahre.keine and return an object whose values() are used; all three pass 1.0 and the
     * transformation.
     */
    private List<? extends TimestampedValue> werte(Interval interval, NHNTransformationOfTimestampedValues transformation) throws Exception {
        return switch (auflösung) {
            case stunden15MinutenMittel -> datenRepository.stunden15MinutenMittelwerte(messstellenNummer, parameter, interval, 1.0, transformation);
            case stundenmittel -> datenRepository.stundenmittelwerte(messstellenNummer, parameter, interval, Ausfalljahre.keine, 1.0, transformation).values();
            case tagesmittel -> datenRepository.tagesmittelwerte(messstellenNummer, parameter, interval, Ausfalljahre.keine, 1.0, transformation, TimestampedValue::compareTo).values();
        };
    }

    /**
     * The text is placed before the date range in the second subtitle.
     */
    private String auflösungsText() {
        return switch (auflösung) {
            case stunden15MinutenMittel -> "Stunden-/15-Minuten-Mittel";
            case stundenmittel -> "Stundenmittel";
            case tagesmittel -> "Tagesmittel";
        };
    }
}
