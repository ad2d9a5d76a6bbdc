/*
 * JFreeChart renderer that turns each series into one step-shaped path. For each item,
 * drawPrimaryLineAsPath converts the data point to screen coordinates and extends the path held in
 * the renderer state; at the series' last item the whole path is drawn at once. A point with a NaN
 * coordinate ends the current segment, so the next valid point starts a new one.
 */
package luwa.marlin.ship_library.view.pdf.helpers;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;

/**
 * Zeichnet Reihen als Treppenlinie (erst waagerecht, dann senkrecht) und jede Reihe als einen einzigen Pfad,
 * damit das PDF klein bleibt. Fehlende Werte (NaN) unterbrechen die Linie.
 */
public class XYStepPathRenderer extends XYLineAndShapeRenderer {
    private static final long serialVersionUID = 1L;

    public XYStepPathRenderer() {
        super(true, false);
        setDrawSeriesLineAsPath(true);
    }

    @Override
    protected void drawPrimaryLineAsPath(XYItemRendererState state, Graphics2D g2, XYPlot plot, XYDataset dataset, int pass, int series, int item,
            ValueAxis domainAxis, ValueAxis rangeAxis, Rectangle2D dataArea) {
        double transX = domainAxis.valueToJava2D(dataset.getXValue(series, item), dataArea, plot.getDomainAxisEdge());
        double transY = rangeAxis.valueToJava2D(dataset.getYValue(series, item), dataArea, plot.getRangeAxisEdge());
        State s = (State) state;
        if (!Double.isNaN(transX) && !Double.isNaN(transY)) {
            // In a horizontal plot the range axis runs along x, so the two coordinates are swapped
            // before the path is extended.
            boolean horizontal = plot.getOrientation() == PlotOrientation.HORIZONTAL;
            float x = (float) (horizontal ? transY : transX);
            float y = (float) (horizontal ? transX : transY);
            if (s.isLastPointGood()) {
                // Der vorige Wert gilt bis zum aktuellen Zeitpunkt, dann springt die Linie auf den neuen Wert.
                Point2D letzterPunkt = s.seriesPath.getCurrentPoint();
                // Example in a vertical plot: previous point (10,50) and new point (20,30) give a
                // segment to (20,50) and then one to (20,30).
                if (horizontal)
                    s.seriesPath.lineTo((float) letzterPunkt.getX(), y);
                else
                    s.seriesPath.lineTo(x, (float) letzterPunkt.getY());
                s.seriesPath.lineTo(x, y);
            } else {
                // At the first point or after a gap, moveTo starts a new subpath, so no line
                // bridges the gap.
                s.seriesPath.moveTo(x, y);
            }
            s.setLastPointGood(true);
        } else {
            s.setLastPointGood(false);
        }
        // Drawing only at the last item paints the accumulated path once per series.
        if (item == s.getLastItemIndex()) {
            drawFirstPassShape(g2, pass, series, item, s.seriesPath);
        }
    }
}
