package luwa.marlin.ship_library.view.pdf.helpers;

import de.rototor.pdfbox.graphics2d.PdfBoxGraphics2D;

import java.awt.geom.Rectangle2D;
import java.io.OutputStream;

import luwa.marlin.ship_library.util.Benchmark;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.jfree.chart.JFreeChart;

public final class Chart {
    private Chart() {
        // only static methods
    }

    /**
     * Draws the chart onto a single landscape A4 page and saves the document to out. Width comes
     * from A4's height and height from A4's width, so the page is about 842 x 595 points.
     */
    public static void writeAsPDF(OutputStream out, final JFreeChart chart)
            throws Exception {
        // TODO: How to loosen this limitation?
        final float width = PDRectangle.A4.getHeight();
        final float height = PDRectangle.A4.getWidth();

        // TODO: How to do this more streaming?
        try (final PDDocument document = new PDDocument()) {
            final PDPage page = new PDPage(new PDRectangle(0, 0, width, height));
            document.addPage(page);

            final PdfBoxGraphics2D g = new PdfBoxGraphics2D(document, width,
                    height);

            // TODO: How to write the chart more directly to the PDF?
            // NICE-TO-HAVE: Chart-PDF vertical alignment better? But how?
            // NICE-TO-HAVE: Maybe optimize paths and modifiy final PDF PDF to
            // decrease size?

            Benchmark.benchmark("Zeichnen der Grafik", () -> chart.draw(g, new Rectangle2D.Double(0, 0, width, height)));
            // The graphics only yields a complete form object after dispose, so dispose must come
            // before getXFormObject.
            g.dispose();

            Benchmark.benchmark("Schreiben der Grafik als PDF", () -> {
                final PDFormXObject xform = g.getXFormObject();
                // The content stream is closed by try-with-resources before save, so the drawn
                // form is in the page when the document is written.
                try (PDPageContentStream contentStream = new PDPageContentStream(
                        document, page)) {
                    contentStream.drawForm(xform);
                }
                document.save(out);
            });
        }
    }
}
