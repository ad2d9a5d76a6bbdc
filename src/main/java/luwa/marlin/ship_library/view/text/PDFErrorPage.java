/*
 * Renders a runtime exception as a one-page A4 PDF: an optional hint about missing NHN data, the
 * exception message and, if one is present, its cause. writeTo creates the document and the page,
 * render draws the text lines, and the document is then saved to the caller's stream.
 */
package luwa.marlin.ship_library.view.text;

import java.io.IOException;
import java.io.OutputStream;

import luwa.marlin.ship_library.view.pdf.helpers.Rendering;
import luwa.marlin.web.OutputView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Zeigt eine Fehlerseite als PDF an.
 */
public class PDFErrorPage implements OutputView {

    private final RuntimeException errorToShow;
    private final boolean NHNHinweisZeigen;

    public PDFErrorPage(RuntimeException errorToShow, boolean NHNHinweisZeigen) {
        this.errorToShow = errorToShow;
        this.NHNHinweisZeigen = NHNHinweisZeigen;
    }

    @Override
    public String name() {
        return "Fehler bei der Erstellung eines Ausgabeprodukts.";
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
        try (PDDocument document = new PDDocument()) {

            PDPage page = new PDPage(PDRectangle.A4);

            // The content stream is closed at the end of this try block, before the page is added
            // and the document saved, so all drawing is finished first.
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                render(content);
            }

            document.addPage(page);
            document.save(out);
        }
    }

    private void render(PDPageContentStream content) throws IOException {
        // PDF coordinates start at the bottom left, so y values near the A4 height of about 842
        // points place the lines at the top of the page, each 20 points below the one before.
        content.setFont(PDType1Font.HELVETICA, 12.0f);
        if (NHNHinweisZeigen) {
            Rendering.textAt(content,
                   10.0f,
                   775.0f,
                   "Möglicherweise fehlen NHN-Daten für einen Pegelnullpunkt im gewählten Zeitraum.");
        }
        // A null message prints as "FEHLER: null" through string concatenation; the cause, when
        // present, is printed through its toString.
        Rendering.textAt(content, 10.0f, 755.0f, "FEHLER: " + errorToShow.getMessage());
        Throwable cause = errorToShow.getCause();
        if (cause != null) {
            Rendering.textAt(content, 10.0f, 735.0f, "Details: " + cause);
        }
    }
}
