/*
 * Exports the Datenprufcfung records of one measuring station, one DatenprufcfungTyp and one time
 * interval as plain delimited text: a heading row, then one row per record. writeTo(OutputStream)
 * loads the records from the DatenRepository and writes them through a buffered UTF-8 PrintStream.
 * It flushes that stream at the end without closing the caller's stream. The Trennzeichen writes
 * separators only between columns.
 */
package luwa.marlin.ship_library.view.text;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import luwa.marlin.ship_library.model.Datenprufcfung;
import luwa.marlin.ship_library.model.DatenprufcfungTyp;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.util.Format;
import luwa.marlin.ship_library.view.text.helpers.Trennzeichen;
import luwa.marlin.web.OutputView;

import org.joda.time.Interval;

public class Datenprufcfungen implements OutputView {

  private final long messstellenNummer;
  private final DatenprufcfungTyp typ;
  private final Interval zeitraum;
  private final DatenRepository source;
  private final Trennzeichen trennzeichen;

  public Datenprufcfungen(final long messstellenNummer, final DatenprufcfungTyp typ, final Interval zeitraum, final DatenRepository source, final Trennzeichen trennzeichen) {
    this.messstellenNummer = messstellenNummer;
    this.zeitraum = zeitraum;
    this.typ = typ;
    this.source = source;
    this.trennzeichen = trennzeichen;
  }

  @Override
  public String name() {
    return "Datenprüfung";
  }

  @Override
  public String contentType() {
    return "text/plain";
  }

  @Override
  public String charset() {
    // The PrintStream in writeTo encodes with this same name, so the declared charset matches the
    // bytes.
    return "UTF-8";
  }

  @Override
  public void writeTo(final OutputStream out) throws Exception {
    // The records are loaded before any output, so a failing query leaves the output empty.
    final List<Datenprufcfung> datenprüfungen = source.datenprüfungen(messstellenNummer, typ, zeitraum);
    // Auto-flush is off and output is buffered, so the explicit flush after writing is what pushes
    // the text into out.
    final PrintStream printStream = new PrintStream(new BufferedOutputStream(out), false, charset());
    writeTo(printStream, datenprüfungen);
    printStream.flush();
  }

  /**
   * Writes 12 headings, whose order must match the 12 values written per record in writeTo.
   */
  private void writeÜberschriften(final PrintStream out) {
    out.print("Messstellen-Nr.");
    trennzeichen.trennzeichen(out);
    out.print("Standort");
    trennzeichen.trennzeichen(out);
    out.print("Gewässer");
    trennzeichen.trennzeichen(out);
    out.print("Messnetz");
    trennzeichen.trennzeichen(out);
    out.print("Eigentümer");
    trennzeichen.trennzeichen(out);
    out.print("Betreiber");
    trennzeichen.trennzeichen(out);
    // This column is filled from each record's typ().nameSingular().
    out.print("Parameter/Typ");
    trennzeichen.trennzeichen(out);
    out.print("Geprüft von");
    trennzeichen.trennzeichen(out);
    out.print("Geprüft bis");
    trennzeichen.trennzeichen(out);
    out.print("Organisationseinheiten");
    trennzeichen.trennzeichen(out);
    // This column is filled from the record's zeit(), separate from the checked interval in the
    // two columns before it.
    out.print("Prüfzeitpunkt");
    trennzeichen.trennzeichen(out);
    out.print("Bemerkung");

    out.println();
  }

  private void writeTo(final PrintStream out, final List<Datenprufcfung> datenprüfungen) throws Exception {
    // An empty list still produces the heading line alone.
    writeÜberschriften(out);
    for (final Datenprufcfung datenprüfung : datenprüfungen) {
      out.print(datenprüfung.messtellenNummer());

      trennzeichen.trennzeichen(out);
      out.print(datenprüfung.standort());

      trennzeichen.trennzeichen(out);
      out.print(datenprüfung.gewässer());

      trennzeichen.trennzeichen(out);
      out.print(datenprüfung.messnetz());

      trennzeichen.trennzeichen(out);
      out.print(datenprüfung.eigentümer());

      trennzeichen.trennzeichen(out);
      out.print(datenprüfung.betreiber());

      trennzeichen.trennzeichen(out);
      out.print(datenprüfung.typ().nameSingular());

      trennzeichen.trennzeichen(out);
      out.print(Format.formatFullDayAndTime(datenprüfung.zeitraum().getStart()));

      trennzeichen.trennzeichen(out);
      out.print(Format.formatFullDayAndTime(datenprüfung.zeitraum().getEnd()));

      trennzeichen.trennzeichen(out);
      out.print(datenprüfung.organisationseinheiten());

      trennzeichen.trennzeichen(out);
      out.print(Format.formatFullDayAndTime(datenprüfung.zeit()));

      trennzeichen.trennzeichen(out);
      // The remark is the last column and has its line breaks removed, so it stays on its record's
      // row.
      out.print(ohneZeilenumbrüche(datenprüfung.bemerkung()));

      out.println();
    }
  }

  /**
   * Collapses each run of CR or LF characters into one space, so "x\n\ny" becomes "x y".
   */
  private static String ohneZeilenumbrüche(final String text) {
    return text.replaceAll("[\\n\\r]+", " ");
  }
}
