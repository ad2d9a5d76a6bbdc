/*
 * Renders a fixed-width plain-text Dauertabelle for one measuring station and parameter over a
 * range of Abflussjahre. writeTo loads the station, the user, an NHN transform and header data
 * from the DatenRepository. It then reads the Tagesmittelwerte, passing the Ausfalljahre along,
 * builds the model Dauertabelle and wraps it in a DauertabelleRenderModel. The header block is
 * printed first, then one row per day label with five right-aligned value columns. Errors while
 * building or printing the table are written into the text and logged instead of thrown, so the
 * header still reaches the client.
 */
package luwa.marlin.ship_library.view.text;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.function.BiFunction;

import luwa.marlin.logging.Logger;
import luwa.marlin.ship_library.model.AbflussOderWasserstand;
import luwa.marlin.ship_library.model.Benutzer;
import luwa.marlin.ship_library.model.Dauerzahlen;
import luwa.marlin.ship_library.model.Messstelle;
import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.model.Tagesmittelwerte;
import luwa.marlin.ship_library.model.value.NHNTransformationOfTimestampedValues;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.model.year.Abflussjahr;
import luwa.marlin.ship_library.model.year.Abflussjahresreihe;
import luwa.marlin.ship_library.model.year.Ausfalljahre;
import luwa.marlin.ship_library.model.year.CalendarYearsRange;
import luwa.marlin.ship_library.model.year.Kalenderjahr;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.view.DauertabelleRenderModel;
import luwa.marlin.ship_library.view.TabellenHeaderRenderModel;
import luwa.marlin.ship_library.view.ViewHelper;
import luwa.marlin.ship_library.view.pdf.helpers.WertFormatierer;
import luwa.marlin.ship_library.view.text.helpers.Padding;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;
import luwa.marlin.web.OutputView;

import org.joda.time.Interval;

public class Dauertabelle implements OutputView {

  private final Parameter parameter;
  private final Abflussjahresreihe hydrologicalYears;
  private final DatenRepository source;
  private final long messstellenNummer;
  private final long benutzerId;
  private final WasserstandBezugshuf6he wasserstandBezugshöhe;
  /**
   * This field is not final because each writeTo call sets it from the station and
   * wasserstandBezugshöhe before it is handed to the daily-means query.
   */
  private NHNTransformationOfTimestampedValues nhntransform;

  /**
   * The constructor only stores its arguments; no repository access happens until writeTo.
   */
  public Dauertabelle(final long messstellenNummer, final Parameter parameter, final long benutzerId, final Abflussjahresreihe hydrologicalYears, final DatenRepository source, final WasserstandBezugshuf6he wasserstandBezugshöhe) {
    this.messstellenNummer = messstellenNummer;
    this.parameter = parameter;
    this.hydrologicalYears = hydrologicalYears;
    this.source = source;
    this.benutzerId = benutzerId;
    this.wasserstandBezugshöhe = wasserstandBezugshöhe;
  }

  private void writeTo(final PrintStream out) throws Exception {
    final Messstelle messstelle = source.messstelle(messstellenNummer);
    final Benutzer benutzer = source.benutzer(benutzerId);
    // The transform must exist before the daily-means query, because tagesmittelwerte receives it
    // as an argument.
    nhntransform = NHNTransformationOfTimestampedValues.buildNHNTransform(messstellenNummer, source, wasserstandBezugshöhe);
    final TabellenHeaderRenderModel header = ViewHelper.headerModel(source, messstelle, benutzer, wasserstandBezugshöhe);

    final int startYear = hydrologicalYears.startYear().year();
    final int endYear = hydrologicalYears.endYear().year();

    // The loading interval runs from the start of the first Abflussjahr to the end of the last
    // Kalenderjahr, so it covers both year columns printed for endYear.
    final Interval dataLoadingInterval = new Interval(new Abflussjahr(startYear).interval().getStart(), new Kalenderjahr(endYear).interval().getEnd());
    final Ausfalljahre ausfalljahre = source.ausfalljahre(messstellenNummer, parameter, dataLoadingInterval);
    // This is the year count shown in the header: calendar years in the range minus the
    // Ausfalljahre. For example, if the range counts 10 years and 2 of them are Ausfalljahre, the
    // header shows 8.
    final int numberOfYears = new CalendarYearsRange(startYear, endYear).numberOfYears() - ausfalljahre.count();

    // The comparator orders the values by TimestampedValue's own compareTo.
    final Tagesmittelwerte values = source.tagesmittelwerte(messstellenNummer, parameter, dataLoadingInterval, ausfalljahre, 1.0, nhntransform,
        TimestampedValue::compareTo);

    final luwa.marlin.ship_library.model.Dauertabelle dauertabelle = new luwa.marlin.ship_library.model.Dauertabelle(values, ausfalljahre, wasserstandBezugshöhe);

    // The header is written before the try block, so it appears even when the table fails.
    // Exceptions from the loading steps above still propagate to the caller.
    writeKopf(out, header,
        endYear, numberOfYears);

    // The catch covers both building the render model and printing the rows. A failure therefore
    // leaves any rows already printed in place and appends the error text after them.
    try {
      // Both year columns refer to endYear, once as a Kalenderjahr and once as an Abflussjahr.
      final DauertabelleRenderModel dauertabelleModel = new DauertabelleRenderModel(new Kalenderjahr(endYear), new Abflussjahr(endYear), hydrologicalYears, dauertabelle,
          AbflussOderWasserstand.fromParameter(parameter), new WertFormatierer("-", wasserstandBezugshöhe, false));

      writeDauertabellen(out, dauertabelleModel);
    } catch (final Exception e) {
      writeErrorMessage(out, e);
    }
  }

  /**
   * Writes a fixed German hint plus the exception's toString into the output, and logs the full
   * stack trace separately.
   */
  private void writeErrorMessage(final PrintStream out, final Exception e) {
    out.println("FEHLER: Evtl. fehlen Daten oder NHN-Angaben für einen Pegelnullpunkt.");
    out.println("Details: " + e);
    Logger.log().stackTrace(e);
  }

  private void writeDauertabellen(final PrintStream out, final DauertabelleRenderModel dauertabelleRenderModel) {
    // The lambda looks up the value map for the given column under Dauerzahlen.AlleTage and reads
    // the entry for the day label. The row list below uses the same AlleTage, so labels and keys
    // come from one source.
    final BiFunction<DauertabelleRenderModel.Spalte, String, String> model = (spalte, tag) -> dauertabelleRenderModel.model(spalte, Dauerzahlen.AlleTage).get(tag);
    DauertabelleRenderModel.tage(Dauerzahlen.AlleTage).forEach(tag -> {
      // The widths 15, 18, 11, 14, 10 and 10 line up under the column titles printed by writeKopf,
      // so changing one also means changing the header text.
      out.print(Padding.leftPad(tag, 15));
      out.print(Padding.leftPadAdaptSpaces(model.apply(DauertabelleRenderModel.Spalte.abflussjahr, tag), 18));
      out.print(Padding.leftPadAdaptSpaces(model.apply(DauertabelleRenderModel.Spalte.kalenderjahr, tag), 11));
      out.print(Padding.leftPadAdaptSpaces(model.apply(DauertabelleRenderModel.Spalte.obereHüllwerte, tag), 14));
      out.print(Padding.leftPadAdaptSpaces(model.apply(DauertabelleRenderModel.Spalte.mittlereWerte, tag), 10));
      out.print(Padding.leftPadAdaptSpaces(model.apply(DauertabelleRenderModel.Spalte.untereHüllwerte, tag), 10));
      out.println();
    });
  }

  private void writeKopf(final PrintStream out, final TabellenHeaderRenderModel header,
      final int endYear, final int numberOfYears) {

    // The five strings of the big letter are printed one per row, alternating with the labelled
    // header rows.
    final String[] parameterAsHeadline = parameterBig(parameter);

    out.println("      Dauertabelle");
    // The spaces-only rows put the letter at the same position as the labelled rows. There, the
    // 14-character label plus a value padded to 44 plus one space also gives 59 characters, as
    // long as the value fits.
    out.println("                                                           " + parameterAsHeadline[0]);
    out.println("      AEo   : " + Padding.rightPad(header.einzugsgebietFürAusgabe(12), 44) + " " + parameterAsHeadline[1] + "      Standort  : "
        + Padding.rightPad(header.wertFür(TabellenHeaderRenderModel.felder.pegel), 34) + " Nr.  : " + Padding.leftPad(header.wertFür(TabellenHeaderRenderModel.felder.nr), 10));

    out.println("                                                           " + parameterAsHeadline[2]);
    out.println("      PNP   : " + Padding.rightPad(header.nullpunktFürAusgabe(12), 44) + " " + parameterAsHeadline[3] + "      Gewässer  : "
        + header.wertFür(TabellenHeaderRenderModel.felder.gewässer));

    out.println("                                                           " + parameterAsHeadline[4]);
    // This row has no letter after it, so the value is padded to the full 59 columns before the
    // Teilgebiet field.
    out.println("      Lage  : " + Padding.rightPad(header.lageFürAusgabe(12), 59) + " Teilgebiet: " + Padding.rightPad(header.wertFür(TabellenHeaderRenderModel.felder.teilgebiet), 29)
        + " Datenstand: " + header.wertFür(TabellenHeaderRenderModel.felder.datenstand));

    out.println();
    out.println("      Pegelbetreiber: " + Padding.rightPad(header.wertFür(TabellenHeaderRenderModel.felder.pegelbetreiber), 35) + "Herausgeber: "
        + Padding.rightPad(header.wertFür(TabellenHeaderRenderModel.felder.herausgeber), 55) + " Quelle: " + header.wertFür(TabellenHeaderRenderModel.felder.quelle));
    out.println("      _____________________________________________________________________________________________________________________________________");
    out.println();

    // The unit text comes from AbflussOderWasserstand for this parameter and
    // wasserstandBezugshöhe, and Padding.pad fits it into 39 characters between the dash runs.
    out.println(
        "         ----------------" + Padding.pad("Unterschrittene " + parameter.namePlural() + " in " + AbflussOderWasserstand.fromParameter(parameter).einheitLang(wasserstandBezugshöhe), 39)
            + "-----------------");
    // numberOfYears is left-padded to four characters after the year range's representation.
    out.println("           Unter-         Abfluss-  Kalender-     " + hydrologicalYears.representation() + Padding.leftPad(String.valueOf(numberOfYears), 4) + " Abflussjahre");

    out.println("           schreitungs-     jahr      jahr          Obere    Mittlere   Untere");
    // endYear is printed under both the Abflussjahr and the Kalenderjahr column, matching the
    // render model built for the same year.
    out.println("           tage             " + endYear + "      " + endYear + "        Hüllwerte    Werte  Hüllwerte");
  }

  @Override
  public String name() {
    return "Dauertabelle";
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
  public void writeTo(final OutputStream out) throws Exception {
    final PrintStream printStream = new PrintStream(new BufferedOutputStream(out), false, charset());
    writeTo(printStream);
    printStream.flush();
  }

  // Large letter (Q or W) drawn over five header lines
  private String[] parameterBig(final Parameter parameter) {
    // Parameter.q draws a Q and every other parameter draws a W. Each string is nine characters
    // wide, so the text after it stays in its column.
    if (parameter == Parameter.q) {
      return new String[] { "  QQQQQ  ", " Q     Q ", " Q     Q ", " Q   Q Q ", "  QQQQQ  " };
    }
    return new String[] { "W       W", "W       W", "W   W   W", " W W W W ", "  W   W  " };

  }
}
