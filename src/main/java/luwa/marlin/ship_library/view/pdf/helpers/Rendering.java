/*
 * Static helpers draw text and lines onto a PDFBox content stream, alongside small TextRenderable
 * types that can be nested. Positioning relies on newLineAtOffset moving relative to the start of
 * the current text line, so each type shifts, renders and shifts back, leaving the line start
 * where it was for the next element. Widths come from font metrics in thousandths, scaled by the
 * font size.
 */
package luwa.marlin.ship_library.view.pdf.helpers;

import java.io.IOException;
import java.util.List;

import luwa.marlin.ship_library.util.Format;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;

public final class Rendering {
    private Rendering() {
        // only static methods
    }

    /**
     * Draws at (x, y) with whatever font is already set on the stream; the text is first passed
     * through Format.nullSafeString.
     */
    public static void textAt(
            final PDPageContentStream content,
            final float x,
            final float y,
            final String text)
                throws IOException {
        content.beginText();
        content.newLineAtOffset(x, y);
        // REFACTOR: Remove nullSafetyString by using Text ?
        // NEEDS FURTHER REFINEMENT: Only allow something which is definitley printable
        // For this, would need to handle the ＿ fallback
        content.showText(Format.nullSafeString(text));
        content.endText();
    }

    public static void textAt(
            final PDPageContentStream content,
            final float x,
            final float y,
            final String text,
            final PDFont font,
            final float fontSize
    ) throws IOException {
        // Sets the font before delegating, and it remains set on the stream afterwards.
        content.setFont(font, fontSize);
        textAt(content, x, y, text);
    }

    public static void multilineTextAt(
            final PDPageContentStream content,
            final float x,
            final float y,
            final String text,
            final PDFont font,
            final float fontSize
    ) throws IOException {
        content.setFont(font, fontSize);
        // Splitting on newlines drops trailing empty lines, so "a", newline, "b", newline gives
        // two rows. A null text fails here.
        final String[] lines = text.split("\n");
        final Column column = new Column(font, fontSize);
        for (final String line : lines) {
            column.add(line);
        }
        column.draw(content, x, y);
    }

    public static void textRightAlignedAt(
            final PDPageContentStream content,
            final int x, final int y,
            final String text,
            final PDFont font, final float fontSize) throws IOException {
        content.setFont(font, fontSize);

        content.beginText();
        content.newLineAtOffset(x, y);
        new RightAligned(new Text(text, font, fontSize)).render(content);
        content.endText();
    }

    public static void textCenteredAt(
            final PDPageContentStream content,
            final int x, final int y,
            final String text,
            final PDFont font,
            final float fontSize) throws IOException {
        content.setFont(font, fontSize);
        content.beginText();
        content.newLineAtOffset(x, y);

        drawStringCentered(content, text, font, fontSize);

        content.endText();
    }

    public static void drawStringCentered(
            final PDPageContentStream content,
            final String text,
            final PDFont font, final float fontSize) throws IOException {
        // Width is in thousandths of the font size: 500 units at size 12 gives 6, so the text
        // starts 3 left of the anchor.
        final float textWidth = font.getStringWidth(Format.nullSafeString(text)) / 1000 * fontSize;
        final float halfTextWidth = textWidth / 2;
        content.newLineAtOffset(-halfTextWidth, 0);
        content.showText(Format.nullSafeString(text));
        // Shifting back restores the line start to the anchor, so later offsets in the same text
        // object stay relative to it.
        content.newLineAtOffset(halfTextWidth, 0);
    }

    /**
     * Strokes the four edges as separate lines between two opposite corners, so the corners may be
     * given in either order.
     */
    public static void drawRectangle(
            final PDPageContentStream content,
            final float xStart, final float yStart, final float xEnd,
            final float yEnd
    )
            throws IOException {
        drawLine(content, xStart, yStart, xEnd, yStart);
        drawLine(content, xStart, yEnd, xEnd, yEnd);
        drawLine(content, xStart, yStart, xStart, yEnd);
        drawLine(content, xEnd, yStart, xEnd, yEnd);
    }

    public static void drawLine(
            final PDPageContentStream content,
            final float xStart, final float yStart, final float xEnd,
            final float yEnd
    ) throws IOException {
        // Each line is stroked at once, forming its own path with the stream's current stroke
        // settings.
        content.moveTo(xStart, yStart);
        content.lineTo(xEnd, yEnd);
        content.stroke();
    }

    /**
     * Any part that can be drawn in a row. render draws from the current line start inside an open
     * text object, and width reports the advance used for alignment.
     */
    public interface TextRenderable {
        void render(PDPageContentStream content) throws IOException;

        float width() throws IOException;
    }

    public static class Text implements TextRenderable {
        private final String text;
        private final PDFont font;
        private final float fontSize;

        public Text(final String text, final PDFont font, final float fontSize) {
            this.text = Format.nullSafeString(text);
            this.font = font;
            this.fontSize = fontSize;
        }

        @Override
        public void render(final PDPageContentStream content) throws IOException {
            // Setting the font on every render lets parts with different fonts or sizes share one
            // text object.
            content.setFont(this.font, this.fontSize);
            content.showText(this.text);
        }

        @Override
        public float width() throws IOException {
            // TODO: Is this the real width, or consider descenders / ascenders?
            return this.font.getStringWidth(this.text) / 1000 * this.fontSize;
        }
    }

    public static class RightAligned implements TextRenderable {
        private final TextRenderable text;

        public RightAligned(final TextRenderable text) {
            this.text = text;
        }

        @Override
        public void render(final PDPageContentStream content) throws IOException {
            // Shifting left by the full width makes the text end at the current line start.
            final float textWidth = this.width();
            content.newLineAtOffset(-textWidth, 0);
            this.text.render(content);
            content.newLineAtOffset(textWidth, 0);
        }

        @Override
        public float width() throws IOException {
            return this.text.width();
        }
    }

    public static class Texts implements TextRenderable {
        private final Iterable<TextRenderable> texts;

        public Texts(final List<TextRenderable> texts) {
            this.texts = texts;
        }

        @Override
        public void render(final PDPageContentStream content) throws IOException {
            // Each part is placed at the summed width of the parts before it, and the offset is
            // undone afterwards. For example, widths 10 and 6 put the second part at 10 and give a
            // total width of 16.
            float xOffset = 0f;
            for (final TextRenderable text : this.texts) {
                content.newLineAtOffset(xOffset, 0f);
                text.render(content);
                content.newLineAtOffset(-xOffset, 0f);
                xOffset += text.width();
            }
        }

        @Override
        public float width() throws IOException {
            // An empty list yields width 0 and renders nothing.
            float width = 0f;
            for (final TextRenderable text : this.texts) {
                width += text.width();
            }
            return width;
        }
    }

    public static class SubscriptText implements TextRenderable {
        private final Text text;

        public SubscriptText(
            final String text,
            final PDFont font,
            final float fontSize
        ) {
            this.text = new Text(text, font, fontSize);
        }

        @Override
        public void render(final PDPageContentStream content) throws IOException {
            // REFACTOR: Use relative sizes instead
            final float yOffset = 2f;
            // Lowers the baseline by a fixed 2 units whatever the font size, then raises it again
            // so the parts after it are not lowered; the width is unaffected.
            content.newLineAtOffset(0f, -yOffset);
            this.text.render(content);
            content.newLineAtOffset(0, yOffset);
        }

        @Override
        public float width() throws IOException {
            return this.text.width();
        }
    }
}
