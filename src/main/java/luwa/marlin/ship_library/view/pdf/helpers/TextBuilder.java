/*
 * Accumulates normal and subscript parts that share one font and size, in call order, and turns
 * them into a single Texts that lays them out side by side.
 */
package luwa.marlin.ship_library.view.pdf.helpers;

import java.util.ArrayList;
import java.util.List;

import luwa.marlin.ship_library.view.pdf.helpers.Rendering.SubscriptText;
import luwa.marlin.ship_library.view.pdf.helpers.Rendering.Text;
import luwa.marlin.ship_library.view.pdf.helpers.Rendering.TextRenderable;
import luwa.marlin.ship_library.view.pdf.helpers.Rendering.Texts;

import org.apache.pdfbox.pdmodel.font.PDFont;

public class TextBuilder {
    private final PDFont font;
    private final float fontSize;
    private final List<TextRenderable> texts;

    public TextBuilder(
            final PDFont font,
            final float fontSize)
    {
        this.font = font;
        this.fontSize = fontSize;
        this.texts = new ArrayList<>();
    }

    public TextBuilder normal(final String text) {
        this.texts.add(new Text(text, this.font, this.fontSize));
        return this;
    }

    /**
     * Subscript parts keep the same size as normal ones and are only lowered.
     */
    public TextBuilder subscript(final String text) {
        this.texts.add(new SubscriptText(text, this.font, this.fontSize));
        return this;
    }

    /**
     * The Texts keeps this builder's own list, so parts added after done() also show up in it.
     */
    public TextRenderable done() {
        return new Texts(this.texts);
    }
}
