/*
 * Writes a discharge curve as a plain-text table: a title line with the curve's validity, the meta
 * block, a column header, then one W/Q row per curve point, with cells joined by the configured
 * separator. Model.lade gathers the curve, user, station and latest validity from the repository.
 * For NHN heights it also builds a transformation from the Pegelnullpunkt that Pegelnullpunkte
 * returns for the end of the validity, or for now when the validity is open-ended.
 * writeTo(OutputStream) wraps the caller's stream in a buffered UTF-8 PrintStream and flushes it
 * without closing it. For NHN output the table is left out when no Pegelnullpunkt with an HS170
 * height is available.
 */
package luwa.marlin.ship_library.view.text;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import luwa.marlin.ship_library.model.Abflusskurve;
import luwa.marlin.ship_library.model.Benutzer;
import luwa.marlin.ship_library.model.Kurvengufcltigkeit;
import luwa.marlin.ship_library.model.Messstelle;
import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.model.value.NHNTransformationOfTimestampedValues;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.model.value.WQWert;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.util.Format;
import luwa.marlin.ship_library.util.UnzureichendeDatenlage;
import luwa.marlin.ship_library.view.pdf.helpers.WertFormatierer;
import luwa.marlin.ship_library.view.text.helpers.MetaInformationen;
import luwa.marlin.ship_library.view.text.helpers.Trennzeichen;
import luwa.marlin.wasserstand.Pegelnullpunkt;
import luwa.marlin.wasserstand.Pegelnullpunkte;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;
import luwa.marlin.web.OutputView;

import org.joda.time.DateTime;

/**
 * Eine textuelle Liste der Werte einer Abflusskurve. Es lässt sich die Ausgabe über das Trennzeichen steuern.
 */
public class Abflusskurvenliste implements OutputView {

  private final Model model;
  private final Trennzeichen trennzeichen;
  private final WertFormatierer wertFormatierer;

  public static class Model {
    private final Messstelle messstelle;
    private final Abflusskurve abflusskurve;
    private final Benutzer benutzer;
    private final WasserstandBezugshuf6he wasserstandBezugshöhe;
    private final NHNTransformationOfTimestampedValues transformation;
    /**
     * Empty when the repository has no validity; lade then rejects NHN output.
     */
    private final Optional<Kurvengufcltigkeit> kurvengültigkeit;

    public Model(Messstelle messstelle,
                 Abflusskurve abflusskurve,
                 Optional<Kurvengufcltigkeit> kurvengültigkeit,
                 Benutzer benutzer,
                 WasserstandBezugshuf6he wasserstandBezugshöhe, NHNTransformationOfTimestampedValues transformation) {
      this.messstelle = messstelle;
      this.abflusskurve = abflusskurve;
      this.kurvengültigkeit = kurvengültigkeit;
      this.benutzer = benutzer;
      this.wasserstandBezugshöhe = wasserstandBezugshöhe;
      this.transformation = transformation;
    }

    public Benutzer benutzer() {
      return benutzer;
    }

    public Messstelle messstelle() {
      return messstelle;
    }

    public Abflusskurve abflusskurve() {
      return abflusskurve;
    }

    public Optional<Kurvengufcltigkeit> kurvengültigkeit() {
      return kurvengültigkeit;
    }

    public static Model lade(DatenRepository source, long abflusskurvenId, long benutzerId, WasserstandBezugshuf6he wasserstandBezugshöhe) throws Exception {
      Abflusskurve abflusskurve = source.abflusskurve(abflusskurvenId);
      Benutzer benutzer = source.benutzer(benutzerId);
      Optional<Kurvengufcltigkeit> kurvengültigkeit = source.letzteGültigkeitVon(abflusskurvenId);
      // The station is looked up through the curve's station number, so the curve has to be loaded
      // first.
      final Messstelle messstelle = source.messstelle(abflusskurve.messstellenNummer());
      if (wasserstandBezugshöhe == WasserstandBezugshuf6he.MeterÜberNHNnachHS170) {
        // The conversion date comes from the validity, so NHN output without a validity fails with
        // UnzureichendeDatenlage.
        if (kurvengültigkeit.isEmpty()) {
          throw new UnzureichendeDatenlage("Abflusskurve hat keine Gültigkeit, es ist aber ein Datum für die NHN-Umrechnung nötig.");
        }
        // An open-ended validity (no bis) uses the current time.
        ZonedDateTime datumFürUmrechnung = kurvengültigkeit.get().bis().map(TimestampedValue::jodaDateTimeToZonedDateTime).orElseGet(ZonedDateTime::now);
        List<Pegelnullpunkt> pegelnullpunkte = source.pegelnullpunkte(abflusskurve.messstellenNummer());
        Optional<Pegelnullpunkt> vielleichtPegelnullpunkt = new Pegelnullpunkte(pegelnullpunkte).amZeitpunkt(datumFürUmrechnung);
        ArrayList<Pegelnullpunkt> alsListe = new ArrayList<>();
        // map is used only for its side effect: the list holds the one Pegelnullpunkt found, or
        // stays empty.
        vielleichtPegelnullpunkt.map(alsListe::add);
        NHNTransformationOfTimestampedValues transformation = new NHNTransformationOfTimestampedValues(alsListe, wasserstandBezugshöhe);
        return new Model(messstelle, abflusskurve, kurvengültigkeit, benutzer, wasserstandBezugshöhe, transformation);
      } else {
        // Other reference heights get the doNothing transformation and need no validity.
        return new Model(messstelle, abflusskurve, kurvengültigkeit, benutzer, wasserstandBezugshöhe, NHNTransformationOfTimestampedValues.doNothing());
      }
    }

    public WasserstandBezugshuf6he wasserstandBezugshöhe() {
      return wasserstandBezugshöhe;
    }

    public NHNTransformationOfTimestampedValues transformation() {
      return transformation;
    }
  }

  public Abflusskurvenliste(Model model, Trennzeichen trennzeichen) {
    this.model = model;
    this.trennzeichen = trennzeichen;
    // The formatter gets the model's reference height and a non-strict gap flag; it is used only
    // for the NHN column in nhnWasserstandFür.
    this.wertFormatierer = new WertFormatierer("-", model.wasserstandBezugshöhe, false);
  }

  @Override
  public String name() {
    return "Abflusskurvenliste";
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
    // autoflush is off, so the flush below is what pushes the buffered text to out; the stream is
    // not closed, so out stays open for the caller.
    PrintStream printStream = new PrintStream(new BufferedOutputStream(out), false, charset());
    writeTo(printStream);
    printStream.flush();
  }

  /**
   * Only an open-ended validity produces text: "Aktuell gültig seit" followed by the start day. A
   * closed or absent validity yields an empty string.
   */
  public static String textZuKurvengültigkeit(Optional<Kurvengufcltigkeit> kurvengültigkeit) {
    if (kurvengültigkeit.isEmpty()) {
      return "";
    }
    Optional<DateTime> bis = kurvengültigkeit.get().bis();
    if (bis.isEmpty()) {
      return "Aktuell g\u00fcltig seit " + Format.formatDay(kurvengültigkeit.get().von());
    } else {
      return "";
    }
  }

  private void writeTo(PrintStream out) throws Exception {
    out.print("Kurventabelle von " + model.abflusskurve().name());
    out.print(trennzeichen.zeichen());
    // The validity text may be empty, so the title line can end in the separator.
    out.println(textZuKurvengültigkeit(model.kurvengültigkeit()));

    new MetaInformationen(model.benutzer, model.messstelle, trennzeichen)
            .writeTo(out);

    if (model.wasserstandBezugshöhe == WasserstandBezugshuf6he.MeterÜberNHNnachHS170){
      // Checks the Pegelnullpunkt held by the transformation. If none has an HS170 height, the
      // notice is printed and the method returns before any column header or row.
      Optional<Pegelnullpunkt> maybePNP = model.transformation.PNP(Optional.empty());
      if (!maybePNP.isPresent() ||
              !maybePNP.get().mÜberNHNInHS170().isPresent()) {
        out.println("Umrechnung in NHN nicht möglich, da kein passender Pegelnullpunkt mit Höhenangabe in DHHN2016 (HS170) gefunden wurde.");
        return;
      } else {
        out.println("Umrechnung in NHN mit Pegelnullpunkt: NHN + " +
                Format.formatZeroPoint(maybePNP.get().mÜberNHNInHS170().get()) + " m DHHN2016 (HS170)  Gültig ab: " +
                Format.formatFullDayAndTime(maybePNP.get().gültigVon()));
        // print, not println: the separator and the Q header complete this line below.
        out.print("W NHN+m");
      }
    } else {
      out.print("W in " + Parameter.w.unit());
    }
    out.print(trennzeichen.zeichen());
    out.print("Q in " + Parameter.q.unit());
    out.println();

    // Each curve point becomes one row; the W cell depends on the reference height, while Q always
    // uses Parameter.q formatting.
    for (WQWert wertepaar : model.abflusskurve().werte()) {
      if (model.wasserstandBezugshöhe == WasserstandBezugshuf6he.MeterÜberNHNnachHS170) {
        out.print(nhnWasserstandFür(model.transformation, wertepaar));
      } else {
        out.print(Parameter.w.formatValue(wertepaar.W()));
      }
      out.print(trennzeichen.zeichen());
      out.print(Parameter.q.formatValue(wertepaar.Q()));
      out.println();
    }
  }

  private String nhnWasserstandFür(NHNTransformationOfTimestampedValues transformation, WQWert value){
    // A gap in W leaves the W cell empty while Q is still printed.
    if (value.W().istLücke()){
      return "";
    }
    // Reached only for NHN output, and the formatter carries the model's height, so the converted
    // level shows with three decimals.
    return wertFormatierer.wasserstandMitInMillimetern(transformation.forValue(value.W().wert()));
  }
}
