/*
 * Presents a RuntimeException as a plain-text UTF-8 output view: an optional line hinting at
 * missing NHN data, then the exception message, then the cause if there is one.
 */
package luwa.marlin.ship_library.view;

import java.io.OutputStream;
import java.io.PrintStream;

import luwa.marlin.web.OutputView;

public class ErrorPage implements OutputView {

    private final RuntimeException errorToShow;
    private final boolean NHNHinweisZeigen;

    public ErrorPage(RuntimeException errorToShow, boolean NHNHinweisZeigen) {
        this.errorToShow = errorToShow;
        this.NHNHinweisZeigen = NHNHinweisZeigen;
    }

    @Override
    public String name() {
        return "Fehler bei der Erstellung eines Ausgabeprodukts.";
    }

    @Override
    public String contentType() {
        return "text/plain";
    }

    @Override
    public String charset() {
        return "UTF-8";
    }

    @Override
    public void writeTo(OutputStream out) throws Exception {
        // Encodes with the same charset that charset() announces, so the bytes match the declared
        // content type.
        final PrintStream printableOut = new PrintStream(out, false, charset());
        if (NHNHinweisZeigen)
            printableOut.println("Möglicherweise fehlen NHN-Daten für einen Pegelnullpunkt im gewählten Zeitraum.");
        printableOut.println("FEHLER: " + errorToShow.getMessage());
        Throwable cause = errorToShow.getCause();
        // The cause is printed through its toString, so both its class name and its message
        // appear.
        if (null != cause) printableOut.println("Details: " + cause);
    }
}
