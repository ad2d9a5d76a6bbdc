/*
 * Exports the remarks stored for one measuring station, one parameter and one time interval as
 * plain delimited text. writeTo(OutputStream) asks the DatenRepository for the matching
 * Bemerkungstext records, then writes one heading row followed by one row per record. The
 * Trennzeichen writes each separator between columns. All writing goes through a single buffered
 * UTF-8 PrintStream that is flushed but never closed, so the caller keeps ownership of the
 * underlying stream.
 */
package luwa.marlin.ship_library.view.text;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import luwa.marlin.ship_library.model.Bemerkungstext;
import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.util.Format;
import luwa.marlin.ship_library.view.text.helpers.Trennzeichen;
import luwa.marlin.web.OutputView;

import org.joda.time.Interval;

public class Bemerkungstexte implements OutputView {

  private final long messstellenNummer;
  private final Parameter parameter;
  private final Interval zeitraum;
  private final DatenRepository source;
  /**
   * Writes the column separator; it is called only between columns and never after the last one,
   * so each line has one separator fewer than columns.
   */
  private final Trennzeichen trennzeichen;

  public Bemerkungstexte(final long messstellenNummer, final Parameter parameter, final Interval zeitraum, final DatenRepository source, final Trennzeichen trennzeichen) {
    this.messstellenNummer = messstellenNummer;
    this.zeitraum = zeitraum;
    this.parameter = parameter;
    this.source = source;
    this.trennzeichen = trennzeichen;
  }

  @Override
  public String name() {
    return "Bemerkungstexte";
  }

  @Override
  public String contentType() {
    return "text/plain";
  }

  @Override
  public String charset() {
    // The same charset name is passed to the PrintStream in writeTo, so the declared charset and
    // the real encoding of the bytes agree.
    return "UTF-8";
  }

  @Override
  public void writeTo(final OutputStream out) throws Exception {
    // The query runs before anything is written, so if it throws, the output stays empty.
    final List<Bemerkungstext> bemerkungstexte = source.bemerkungstexte(messstellenNummer, parameter, zeitraum);
    // Auto-flush is off and the stream is buffered, so nothing reaches out until the flush after
    // writing; without that flush the end of the text could stay in the buffer.
    final PrintStream printStream = new PrintStream(new BufferedOutputStream(out), false, charset());
    writeTo(printStream, bemerkungstexte);
    printStream.flush();
  }

  /**
   * The 13 headings must stay in the same order as the 13 values written per record in writeTo;
   * adding or moving a column means changing both methods.
   */
  private void writeÜberschriften(final PrintStream out) throws Exception {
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
    out.print("Parameter");
    trennzeichen.trennzeichen(out);
    out.print("Bemerkung von");
    trennzeichen.trennzeichen(out);
    out.print("Bemerkung bis");
    trennzeichen.trennzeichen(out);
    out.print("Verfassende Institution");
    trennzeichen.trennzeichen(out);
    out.print("Schlüssel");
    trennzeichen.trennzeichen(out);
    out.print("Abgearbeitet?");
    trennzeichen.trennzeichen(out);
    out.print("Bemerkungstext");

    out.println();
  }

  private void writeTo(final PrintStream out, final List<Bemerkungstext> bemerkungstexte) throws Exception {
    // The heading is written even for an empty list, so no matches still yields a one-line result.
    writeÜberschriften(out);
    for (final Bemerkungstext bemerkungstext : bemerkungstexte) {
      out.print(bemerkungstext.messtellenNummer());

      trennzeichen.trennzeichen(out);
      out.print(bemerkungstext.standort());

      trennzeichen.trennzeichen(out);
      out.print(bemerkungstext.gewässer());

      trennzeichen.trennzeichen(out);
      out.print(bemerkungstext.messnetz());

      trennzeichen.trennzeichen(out);
      out.print(bemerkungstext.eigentümer());

      trennzeichen.trennzeichen(out);
      out.print(bemerkungstext.betreiber());

      trennzeichen.trennzeichen(out);
      out.print(bemerkungstext.parameter().symbol());

      trennzeichen.trennzeichen(out);
      // Start and end come from the remark's own interval, not from the requested zeitraum.
      out.print(Format.formatFullDayAndTime(bemerkungstext.zeitraum().getStart()));

      trennzeichen.trennzeichen(out);
      out.print(Format.formatFullDayAndTime(bemerkungstext.zeitraum().getEnd()));

      trennzeichen.trennzeichen(out);
      out.print(bemerkungstext.verfassendeInstitution());

      trennzeichen.trennzeichen(out);
      out.print(bemerkungstext.typ());

      trennzeichen.trennzeichen(out);
      // The boolean is written as the German words Ja or Nein.
      out.print(bemerkungstext.abgearbeitet() ? "Ja" : "Nein");

      trennzeichen.trennzeichen(out);
      // The free text is the last column and loses its line breaks, so a multi-line remark cannot
      // split its row.
      out.print(ohneZeilenumbrüche(bemerkungstext.text()));

      out.println();
    }
  }

  /**
   * Each run of one or more CR or LF characters becomes a single space, so "a\r\n\nb" becomes "a
   * b".
   */
  private static String ohneZeilenumbrüche(final String text) {
    return text.replaceAll("[\\n\\r]+", " ");
  }
}
