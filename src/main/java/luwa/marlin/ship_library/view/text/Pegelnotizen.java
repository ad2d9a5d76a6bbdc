/*
 * Writes the gauge notes of one station as delimited plain text: a title line, the meta
 * information block, a column header, and one line per note with timestamp, measuring-system
 * marker, note number and text. Model bundles station, user and notes, and its lade method fetches
 * all three from the repository. writeTo only reads from the model, so no repository access
 * happens while writing.
 */
package luwa.marlin.ship_library.view.text;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import luwa.marlin.ship_library.model.Benutzer;
import luwa.marlin.ship_library.model.Messstelle;
import luwa.marlin.ship_library.model.Messsystem;
import luwa.marlin.ship_library.model.Notizen;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.view.text.helpers.MetaInformationen;
import luwa.marlin.ship_library.view.text.helpers.Trennzeichen;
import luwa.marlin.web.OutputView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Erzeugt aus den Pegelnotizen für einen Zeitbereich eine textuelle Ansicht.
 */
public class Pegelnotizen implements OutputView {

    private final Model model;
    private final Trennzeichen trennzeichen;

    public Pegelnotizen(Model model, Trennzeichen trennzeichen) {
        this.model = model;
        this.trennzeichen = trennzeichen;
    }

    @Override
    public String name() {
        return "Pegelnotizen";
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
        // Buffered without autoflush, so the flush after writing is needed for anything to reach
        // out, which is not closed here.
        PrintStream printStream = new PrintStream(new BufferedOutputStream(out), false, charset());
        writeTo(printStream);
        printStream.flush();
    }

    private void writeTo(PrintStream out) {
        schreibeÜberschriften(out, model.messstelle(), model.benutzer());
        // Notes are written in the order the Notizen collection returns them; nothing is sorted
        // here.
        for (Notizen.Pegelnotiz notiz : model.notizen().notizen()) {
            schreibeNotizZeile(out, notiz);
        }
    }

    private void schreibeÜberschriften(PrintStream out, Messstelle messstelle, Benutzer benutzer) {
        schreibeAllgemeineÜberschriften(out, messstelle, benutzer);
        schreibeSpaltenüberschriften(out);
    }

    private void schreibeAllgemeineÜberschriften(PrintStream out, Messstelle messstelle, Benutzer benutzer) {
        out.print("Pegelnotizen");
        trennzeichen(out);
        // println ends the title line after "Zeitbezug MEZ", so the meta block starts on a fresh
        // line.
        out.println("Zeitbezug MEZ");
        new MetaInformationen(benutzer, messstelle, trennzeichen).writeTo(out);
    }

    /**
     * Five labels, matching the five cells that schreibeNotizZeile writes for each note.
     */
    private void schreibeSpaltenüberschriften(PrintStream out) {
        out.print("Datum Uhrzeit");
        trennzeichen(out);
        out.print("Hauptsystem");
        trennzeichen(out);
        out.print("Redundanzsystem");
        trennzeichen(out);
        out.print("Notiznummer");
        trennzeichen(out);
        out.print("Notiztext");
        out.println();
    }

    /**
     * A fixed UTC+1 offset without daylight saving, matching the MEZ note in the title line.
     */
    private static final DateTimeZone zeitzone = DateTimeZone.forOffsetHours(1);

    private void schreibeNotizZeile(PrintStream out, Notizen.Pegelnotiz notiz) {
        out.print(minutengenau(notiz.zeitpunkt().withZone(zeitzone)));
        trennzeichen(out);
        // The system abbreviation goes into exactly one of the two system columns; a note whose
        // system is neither haupt nor redundanz leaves both columns empty.
        out.print(notiz.messsystem() == Messsystem.haupt ? notiz.messsystem().abkürzung() : "");
        trennzeichen(out);
        out.print(notiz.messsystem() == Messsystem.redundanz ? notiz.messsystem().abkürzung() : "");
        trennzeichen(out);
        out.print(notiz.nummer());
        trennzeichen(out);
        out.print(notiz.text());
        out.println();
    }

    private void trennzeichen(PrintStream out) {
        out.print(trennzeichen.zeichen());
    }

    private static final DateTimeFormatter zeitFormat = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm");

    /**
     * Formats in the zone carried by zeitpunkt and drops the seconds; for example, 11:30:45 UTC
     * converted to +1 prints as "12:30" after the date.
     */
    public static String minutengenau(DateTime zeitpunkt) {
        return zeitFormat.print(zeitpunkt);
    }

    public static class Model {

        private final Messstelle messstelle;
        private final Benutzer benutzer;
        private final Notizen notizen;

        public Model(Messstelle messstelle, Benutzer benutzer, Notizen notizen) {
            this.messstelle = messstelle;
            this.benutzer = benutzer;
            this.notizen = notizen;
        }

        public Messstelle messstelle() {
            return messstelle;
        }

        public Notizen notizen() {
            return notizen;
        }

        /**
         * Makes three separate repository calls; an exception from any of them propagates, and no
         * Model is built.
         */
        public static Model lade(DatenRepository source,
                                 long messstellenNummer,
                                 Interval zeitraum,
                                 long benutzerId) throws Exception {
            Messstelle messstelle = source.messstelle(messstellenNummer);
            Benutzer benutzer = source.benutzer(benutzerId);
            Notizen notizen = source.notizen(messstellenNummer, zeitraum);
            return new Model(messstelle, benutzer, notizen);
        }

        public Benutzer benutzer() {
            return benutzer;
        }
    }
}
