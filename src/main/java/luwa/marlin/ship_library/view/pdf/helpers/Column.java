/*
 * Collects rows of text and draws them as one stacked block in a PDF content stream, either
 * starting at the anchor or right-aligned so each row ends at it. Plain strings are wrapped as
 * Text with the column's font and size, while any TextRenderable, such as one built with text(),
 * can be added directly. Rows are drawn in insertion order inside a single beginText/endText pair.
 */
package luwa.marlin.ship_library.view.pdf.helpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import luwa.marlin.ship_library.view.pdf.helpers.Rendering.RightAligned;
import luwa.marlin.ship_library.view.pdf.helpers.Rendering.Text;
import luwa.marlin.ship_library.view.pdf.helpers.Rendering.TextRenderable;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;

public class Column {
    private final List<Row> rows;
    /**
     * Extra vertical gap added to every line step; a negative value pulls rows closer together.
     */
    private final float lineHeightOffset;
    private final PDFont font;
    private final float fontSize;

    public Column(final PDFont font, final float fontSize) {
        this(0f, font, fontSize);
    }

    public Column(
            final float lineHeightOffset, final PDFont font,
            final float fontSize
    ) {
        this.lineHeightOffset = lineHeightOffset;
        this.font = font;
        this.fontSize = fontSize;
        this.rows = new ArrayList<>();
    }

    public void add(final String rowContent) {
        add(new Text(rowContent, this.font, this.fontSize));
    }

    public void add(final TextRenderable rowContent) {
        this.rows.add(new Row(rowContent));
    }

    public void addWithAddOn(final String rowContent, final String addOn) {
        this.rows.add(new Row(
            new Text(rowContent, this.font, this.fontSize),
            addOn
        ));
    }

    public void addWithAddOn(final TextRenderable rowContent,
            final String addOn) {
        this.rows.add(new Row(rowContent, addOn));
    }

    /**
     * Draws rows top to bottom from (x, y), and add-ons stored with rows are not drawn here. Line
     * height is the bounding box height in thousandths times the font size, e.g. 1200 at size 10
     * gives 12, so with an offset of 2 each row sits 14 units below the last.
     */
    public void draw(final PDPageContentStream content, final float x, final float y)
            throws IOException {
        // TODO: How to get rid of code duplication
        // with drawRightAligned?
        final float lineHeight = this.font
            .getFontDescriptor()
            .getFontBoundingBox()
            .getHeight() / 1000f * this.fontSize;

        content.beginText();
        content.newLineAtOffset(x, y);
        // Each step is taken from the previous line start, so rows stay aligned on x however wide
        // the rendered text was.
        for (final Row row : this.rows) {
            row.text().render(content);
            // TODO: FEATURE: Implement add-ons like for right-aligned case
            content.newLineAtOffset(
                0f,
                -(lineHeight + this.lineHeightOffset));
        }
        content.endText();
    }

    public void drawRightAligned(
            final PDPageContentStream content,
            final float x, final float y)
                throws IOException {
        // TODO: How to get rid of code duplication
        // with draw?
        final float lineHeight = this.font
            .getFontDescriptor()
            .getFontBoundingBox()
            .getHeight() / 1000f * this.fontSize;

        content.beginText();
        content.newLineAtOffset(x, y);
        for (final Row row : this.rows) {
            new RightAligned(row.text()).render(content);
            if (row.hasAddOn()) {
                // The add-on starts 2 units right of x and uses whichever font the row's rendering
                // left set on the stream; the reverse shift restores the line start before
                // stepping down.
                final float addOnXOffset = 2f;
                content.newLineAtOffset(addOnXOffset, 0f);
                content.showText(row.addOn());
                content.newLineAtOffset(-addOnXOffset, 0f);
            }
            content.newLineAtOffset(
                0f,
                -(lineHeight + this.lineHeightOffset));
        }
        content.endText();
    }

    /**
     * Starts a builder with this column's font and size; its done() result can be passed to add.
     */
    public TextBuilder text() {
        return new TextBuilder(this.font, this.fontSize);
    }

    /**
     * A null add-on marks a row without one.
     */
    private static class Row {
        private final TextRenderable text;
        private final String addOn;

        public Row(final TextRenderable text) {
            this(text, null);
        }

        public Row(final TextRenderable text, final String addOn) {
            this.text = text;
            this.addOn = addOn;
        }

        public TextRenderable text() {
            return this.text;
        }

        // TODO: Better typing than string?
        // Or is ´String.format´ enough anyways?
        public String addOn() {
            return this.addOn;
        }

        public boolean hasAddOn() {
            return null != this.addOn();
        }
    }
}
