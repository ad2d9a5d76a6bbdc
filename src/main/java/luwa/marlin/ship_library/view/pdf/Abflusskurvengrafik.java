/*
 * Turns one discharge curve into a single-page PDF line chart. A Model pairs the curve with its
 * measuring station, and Model.lade fetches the curve first and then the station by the curve's
 * station number. writeTo builds a fresh JFreeChart from the model on each call. The chart plots
 * discharge Q along the x axis and water level W along the y axis and carries the station name and
 * the current date. writeTo then hands the chart to Chart.writeAsPDF.
 */
package luwa.marlin.ship_library.view.pdf;

import java.awt.Color;
import java.awt.Font;
import java.io.OutputStream;

import luwa.marlin.ship_library.model.Abflusskurve;
import luwa.marlin.ship_library.model.Messstelle;
import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.model.value.WQWert;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.util.Format;
import luwa.marlin.ship_library.view.pdf.helpers.Chart;
import luwa.marlin.web.OutputView;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.joda.time.DateTime;

/**
 * Renders the PDF diagram of a single Abflusskurve.
 */
public class Abflusskurvengrafik implements OutputView {
    /**
     * Read only inside chart(), where both the curve and the station are used without null checks,
     * so a model with either one null fails when writing.
     */
    private final Model model;

    public Abflusskurvengrafik(Model model) {
        this.model = model;
    }

    @Override
    public String name() {
        return "Abflusskurvengrafik";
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
        // Because the chart is rebuilt here, the "Stand" date shows the day the PDF is written,
        // not the day the model was loaded.
        Chart.writeAsPDF(out, chart());
    }

    public static class Model {
        private final Messstelle messstelle;
        private final Abflusskurve abflusskurve;

        public Model(Messstelle messstelle, Abflusskurve abflusskurve) {
            this.messstelle = messstelle;
            this.abflusskurve = abflusskurve;
        }

        public Messstelle messstelle() {
            return messstelle;
        }

        public Abflusskurve abflusskurve() {
            return abflusskurve;
        }

        /**
         * The station lookup depends on the loaded curve's messstellenNummer, so the two
         * repository calls must run in this order; any exception from the repository propagates to
         * the caller.
         */
        public static Model lade(DatenRepository datenRepository, long abflusskurvenId) throws Exception {
            Abflusskurve abflusskurve = datenRepository.abflusskurve(abflusskurvenId);
            Messstelle messstelle = datenRepository.messstelle(abflusskurve.messstellenNummer());
            return new Model(messstelle, abflusskurve);
        }
    }

    /**
     * Adds each WQ pair as the point (Q, W), so water level is drawn over discharge, and the
     * series name becomes the single legend entry. With the one-argument XYSeries constructor the
     * points are kept sorted by Q and duplicate Q values are allowed, so the line follows rising
     * discharge rather than the curve's list order.
     */
    private XYSeries data(Abflusskurve abflusskurve) {
        XYSeries series = new XYSeries(abflusskurve.name());
        for (WQWert value : abflusskurve.werte()) {
            series.add(value.Q().wert(), value.W().wert());
        }
        return series;
    }

    private JFreeChart chart() {
        Abflusskurve abflusskurve = model.abflusskurve();
        XYSeries series = data(abflusskurve);
        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(series);

        String title = abflusskurve.name();
        String xLabel = "Q in " + Parameter.q.unit();
        String yLabel = "W in " + Parameter.w.unit();
        JFreeChart chart = ChartFactory.createXYLineChart(title, xLabel, yLabel, dataset);
        chart.setBackgroundPaint(Color.white);
        chart.setBackgroundImageAlpha(0f);
        Font arial = new Font("Arial", Font.PLAIN, 14);
        chart.getTitle().setFont(arial);
        chart.getTitle().setPadding(10, 1, 1, 1);
        chart.getLegend().setItemFont(arial);
        chart.getLegend().setMargin(0, 0, 20, 0);

        // A top margin of -16 moves this subtitle upward toward the main title; the date is pushed
        // to the right edge with 12 units of right padding.
        TextTitle dataStatus = new TextTitle("Stand: " + Format.formatDay(new DateTime()));
        dataStatus.setFont(arial.deriveFont(12.0f));
        dataStatus.setPosition(RectangleEdge.TOP);
        dataStatus.setTextAlignment(HorizontalAlignment.RIGHT);
        dataStatus.setHorizontalAlignment(HorizontalAlignment.RIGHT);
        dataStatus.setPadding(1, 1, 1, 12);
        dataStatus.setMargin(-16, 0, 0, 0);
        chart.addSubtitle(dataStatus);

        // The station name uses the same upward shift but is left-aligned with a 50-unit left
        // margin, opposite the right-aligned date.
        TextTitle type = new TextTitle(model.messstelle().bezeichnung());
        type.setFont(arial.deriveFont(12.0f));
        type.setPosition(RectangleEdge.TOP);
        type.setTextAlignment(HorizontalAlignment.LEFT);
        type.setHorizontalAlignment(HorizontalAlignment.LEFT);
        type.setPadding(1, 1, 1, 1);
        type.setMargin(-16, 50, 0, 0);
        chart.addSubtitle(type);

        // The cast holds because createXYLineChart builds its chart on an XYPlot.
        XYPlot plot = (XYPlot) chart.getPlot();

        ValueAxis x = plot.getDomainAxis();
        x.setLabelFont(arial);
        x.setTickLabelFont(arial.deriveFont(12.0f));
        plot.setDomainAxis(x);

        plot.getRangeAxis().setLabelFont(arial);
        plot.getRangeAxis().setTickLabelFont(arial.deriveFont(12.0f));

        plot.setBackgroundPaint(Color.white);
        plot.setBackgroundImageAlpha(0f);

        plot.setDomainGridlinePaint(Color.gray);
        plot.setRangeGridlinePaint(Color.gray);

        // Index 0 is the only series in the dataset, so the whole curve is drawn in blue.
        plot.getRenderer().setSeriesPaint(0, Color.blue);
        return chart;
    }
}
