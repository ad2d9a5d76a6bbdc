/*
 * Prints a header block for text exports: first one line per Messstelle with its name and
 * operator, then one line with publisher, source and the current day as data date. Fields within a
 * line are split by the chosen Trennzeichen, and each line ends with println.
 */
package luwa.marlin.ship_library.view.text.helpers;

import java.io.PrintStream;
import java.util.List;

import luwa.marlin.ship_library.model.Benutzer;
import luwa.marlin.ship_library.model.Messstelle;
import luwa.marlin.ship_library.model.Organisation;
import luwa.marlin.ship_library.util.Format;

import org.joda.time.DateTime;

public class MetaInformationen {

    private final Benutzer benutzer;
    /**
     * Iterated anew on every writeTo call. If it is empty, only the publisher line is printed.
     */
    private final Iterable<Messstelle> messstellen;
    private final Trennzeichen trennzeichen;

    /**
     * List.of rejects null, so a null messstelle fails here with NullPointerException.
     */
    public MetaInformationen(final Benutzer benutzer, final Messstelle messstelle, final Trennzeichen trennzeichen) {
        this(benutzer, List.of(messstelle), trennzeichen);
    }

    public MetaInformationen(final Benutzer benutzer, final Iterable<Messstelle> messstellen, final Trennzeichen trennzeichen) {
        this.benutzer = benutzer;
        this.messstellen = messstellen;
        this.trennzeichen = trennzeichen;
    }

    public void writeTo(final PrintStream out) {
        for (Messstelle messstelle : messstellen) {
            out.print(messstelle.bezeichnung());
            trennzeichen.trennzeichen(out);
            out.print("Pegelbetreiber: " + messstelle.betreiber());
            out.println();
        }
        // Only the text before the first comma is used, e.g. "A,B" gives "A". Without a comma the
        // whole value is printed.
        out.print("Herausgeber: " + benutzer.organisationseinheiten().split(",")[0]);
        trennzeichen.trennzeichen(out);
        out.print("Quelle: " + Organisation.kurzname());
        trennzeichen.trennzeichen(out);
        out.print("Datenstand: ");
        // The date is taken at each call, so repeated writes can show different days.
        out.print(Format.formatDay(new DateTime()));
        out.println();
    }
}
