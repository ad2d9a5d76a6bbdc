/*
 * Output view that answers with one fixed message line instead of a table, reported under the name
 * Abflusskurventafel. The body is that line with no HTML markup; it is flushed, but the caller's
 * stream is left open.
 */
package luwa.marlin.ship_library.view.html;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import luwa.marlin.web.OutputView;

public class KeineGufcltigeAbflusskurve implements OutputView {
    @Override
    public String name() {
        return "Abflusskurventafel";
    }

    @Override
    public String contentType() {
        return "text/html";
    }

    @Override
    public String charset() {
        return "UTF-8";
    }

    @Override
    public void writeTo(OutputStream out) throws Exception {
        final PrintStream printStream = new PrintStream(new BufferedOutputStream(out), false, StandardCharsets.UTF_8);
        printStream.println("keine gültige Abflusskurve");
        printStream.flush();
    }
}
