/*
 * Renders one gauge's values for one month as a standalone HTML page. Each day of the month gets a
 * row with its daily peak value and time, followed by 24 hourly mean values, and a closing block
 * shows the month's N, M and H values. writeTo(OutputStream) wraps the stream.
 * writeTo(PrintStream) then loads the station, the user and the height transform and writes the
 * head and the page header. writeTable writes the column headers and hands the body to
 * writeTableBody, which ends by calling writeHauptwerte. All data queries use the same station,
 * parameter, month interval and transform held in the fields.
 */
package luwa.marlin.ship_library.view.html;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;

import luwa.marlin.ship_library.model.AbflussOderWasserstand;
import luwa.marlin.ship_library.model.Benutzer;
import luwa.marlin.ship_library.model.Hauptwerte;
import luwa.marlin.ship_library.model.Messstelle;
import luwa.marlin.ship_library.model.Stundenmittelwerte;
import luwa.marlin.ship_library.model.Tageshuf6chstwerte;
import luwa.marlin.ship_library.model.Tagesmittelwerte;
import luwa.marlin.ship_library.model.value.NHNTransformationOfTimestampedValues;
import luwa.marlin.ship_library.model.value.Stundenmittelwert;
import luwa.marlin.ship_library.model.value.Tageshuf6chstwert;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.model.year.Ausfalljahre;
import luwa.marlin.ship_library.model.year.Day;
import luwa.marlin.ship_library.model.year.YearMonth;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.util.Format;
import luwa.marlin.ship_library.util.UnzureichendeDatenlage;
import luwa.marlin.ship_library.view.MonatsHauptwerteRenderModel;
import luwa.marlin.ship_library.view.TabellenHeaderRenderModel;
import luwa.marlin.ship_library.view.ViewHelper;
import luwa.marlin.ship_library.view.pdf.helpers.FestgelegterFormatierer;
import luwa.marlin.wasserstand.Pegelnullpunkt;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;
import luwa.marlin.web.OutputView;

public class Monatstabelle implements OutputView {

  private final long messstellenNummer;
  private final AbflussOderWasserstand abflussOderWasserstand;
  private final YearMonth month;
  private final DatenRepository datenRepository;
  private final WasserstandBezugshuf6he wasserstandBezugshöhe;
  /**
   * Built once in the constructor from the chosen reference height and value kind, so every value
   * cell on the page is formatted the same way.
   */
  private final FestgelegterFormatierer wertFormatierer;
  private final long benutzerId;
  /**
   * Not final because it is only assigned in writeTo(PrintStream), and it stays null until then.
   * Every repository query below reads it, so the table methods must run after that assignment.
   */
  private NHNTransformationOfTimestampedValues nhntransform;

  public Monatstabelle(long messstellenNummer, long benutzerId, AbflussOderWasserstand abflussOderWasserstand, YearMonth month, DatenRepository datenRepository, WasserstandBezugshuf6he wasserstandBezugshöhe) {
    this.messstellenNummer = messstellenNummer;
    this.benutzerId = benutzerId;
    this.abflussOderWasserstand = abflussOderWasserstand;
    this.month = month;
    this.datenRepository = datenRepository;
    this.wasserstandBezugshöhe = wasserstandBezugshöhe;
    this.wertFormatierer = new FestgelegterFormatierer("-", wasserstandBezugshöhe, abflussOderWasserstand);
  }

  @Override
  public String name() {
    return "Monatstabelle";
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
    // Autoflush is off and the stream is buffered, so nothing reaches out until the flush below.
    // The stream is not closed, so the caller keeps charge of out.
    PrintStream printStream = new PrintStream(new BufferedOutputStream(out), false, StandardCharsets.UTF_8);
    writeTo(printStream);
    printStream.flush();
  }

  private void writeTo(PrintStream out) throws Exception {
    Messstelle messstelle = datenRepository.messstelle(messstellenNummer);
    Benutzer benutzer = datenRepository.benutzer(this.benutzerId);
    // Assigned here, before writeTable, because writeTableBody and writeHauptwerte pass this
    // transform to each repository query.
    this.nhntransform = NHNTransformationOfTimestampedValues.buildNHNTransform(messstellenNummer, datenRepository, wasserstandBezugshöhe);
    final Optional<Pegelnullpunkt> pegelnullpunkt = ViewHelper.pegelnullpunkt(datenRepository, messstellenNummer);
    TabellenHeaderRenderModel header = new TabellenHeaderRenderModel(messstelle, pegelnullpunkt, benutzer, wasserstandBezugshöhe);
    // The extra CSS gives each plain header column 3% and lets cells marked wide or wide2x take 5%
    // or 10%.
    ListPageHelpers.writeHead(out, "Monatstabelle "+month + " von "+messstellenNummer,
      "thead tr th {",
      "  width: 3%;",
      "}",
      ".wide {",
      "  width: 5%",
      "}",
      ".wide2x {",
      "  width: 10%",
      "}"
    );
    out.println("<body>");
    // The title shows the month as month/year, and the unit text gets a second line saying the
    // values are hourly means.
    ListPageHelpers.writeHeader
      (out, "Monatstabelle "+month.month()+"/"+month.year(), abflussOderWasserstand.symbol(), abflussOderWasserstand.einheitLang(wasserstandBezugshöhe) + "<br>Stundenmittel", header);
    writeTable(out);
    out.println("</body>");
    out.println("</html>");
    out.println();
  }

  /**
   * Every row of the table is 28 columns wide: the first header row is 2 + 2 + 1 + 23, the second
   * 2 + 1 + 1 + 24, each day row 2 + 2 + 24 and each summary row 2 + 1 + 25. That is why the
   * separator uses colspan 28 and the summary remark cells use colspan 25.
   */
  private void writeTable(PrintStream out) throws Exception {

    out.println("<table>");

    // Table header
    out.println("<thead>");
    out.println("<tr>");
    out.println("<th colspan='2' class='centered'>Zeit</th>");
    out.println("<th colspan='2' class='centered wide2x'>H"+ abflussOderWasserstand.symbol() +"</th>");
    // Hour 0 gets the wider column, so the loop below starts at 1 and writes the remaining 23 hour
    // headers.
    out.println("<th class='wide'>0</th>");
    for (int h=1;h<24;h++) {
      out.println("<th>"+h+"</th>");
    }
    out.println("</tr>");
    out.println("<tr>");
    out.println("<th colspan='2' class='centered'>Tag</th>");
    // Under the two-column H heading, this cell shows the short unit and the next shows the time
    // format of the peak.
    out.println("<th class='wide'>"+ abflussOderWasserstand.einheitKurz(wasserstandBezugshöhe)+"</th>");
    out.println("<th>hh:mm</th>");
    for (int h=0;h<24;h++) {
      out.println("<th></th>");
    }
    out.println("</tr>");
    out.println("</thead>");

    // Table body
    try {
      writeTableBody(out);
    } catch (UnzureichendeDatenlage unzureichendeDatenlage) {
      ViewHelper.writeErrorMessageAsTableBody(out, unzureichendeDatenlage, wasserstandBezugshöhe ==WasserstandBezugshuf6he.MeterÜberNHNnachHS170);
    }

    out.println("</table>");

    out.println("<div>");
    out.println("</div>");
  }

  private void writeTableBody(PrintStream out) throws Exception {
    out.println("<tbody>");

    // Hourly means and daily peaks are both fetched once for the whole month interval with the
    // same fixed arguments, so every day row is filled from these two results.
    Stundenmittelwerte values = this.datenRepository.stundenmittelwerte(messstellenNummer, abflussOderWasserstand.toParameter(), month.interval(), Ausfalljahre.keine, 1.0, nhntransform);
    Tageshuf6chstwerte maxs = this.datenRepository.tageshöchstwerte(messstellenNummer, abflussOderWasserstand.toParameter(), month.interval(), Ausfalljahre.keine, 1.0, nhntransform);

    // One row per day of the month, so a 31-day month yields 31 rows before the summary block.
    for (Day day : month.days()) {
      out.println("<tr>");

      out.println("<td>"+Format.formatShortDay(day.dateTime())+"</td>");
      out.println("<td>"+Format.formatWeekday(day.dateTime())+"</td>");
      // When the day has no peak, both the value cell and the time cell stay empty, keeping the
      // row at 28 cells.
      final Optional<Tageshuf6chstwert> max = maxs.desTages(day);
      out.println("<td>"+(max.isEmpty() ? "" : wertFormatierer.nurSignifikanteStellenVonTimeStampedValue( max))+"</td>");
      out.println("<td>"+(max.isEmpty() ? "" : wertFormatierer.uhrzeit(max.get()))+"</td>");
      for (int h=0;h<24;h++) {
        // A missing hour (null) and an hour flagged as a gap both render as an empty cell.
        final Stundenmittelwert value = values.ofHour(day, h);
        out.println("<td>" +
          (value==null || value.istLücke() ? "" :
            wertFormatierer.nurSignifikanteStellenVonTimeStampedValue(value)
        )+"</td>");
      }

      out.println("</tr>");
    }

    // An empty header row spanning all 28 columns separates the daily rows from the summary rows.
    out.println("<tr>");
    out.println("<th colspan='28'></th>");
    out.println("</tr>");

    writeHauptwerte(out);

    out.println("</tbody>");
  }

  /**
   * Builds the month's main values from the daily means, daily peaks and Scheitelwerte of the same
   * interval, then writes three rows: N with its date, M, and H with its date and time.
   */
  private void writeHauptwerte(PrintStream out) throws Exception {
    final Tagesmittelwerte tagesmittelwerte = this.datenRepository.tagesmittelwerte(messstellenNummer, abflussOderWasserstand.toParameter(), month.interval(), Ausfalljahre.keine, 1.0, nhntransform, TimestampedValue::compareTo);
    final Hauptwerte hauptwerte = new Hauptwerte(
      tagesmittelwerte,
      this.datenRepository.tageshöchstwerte(messstellenNummer, abflussOderWasserstand.toParameter(), month.interval(), Ausfalljahre.keine, 1.0, nhntransform),
      this.datenRepository.scheitelwerte(messstellenNummer, abflussOderWasserstand.toParameter(), month.interval(), Ausfalljahre.keine, 1.0, nhntransform),
      null,
      new Ausfalljahre()
    );
    // The model receives a list holding only this month, and each model.wert call below asks for
    // that same month.
    MonatsHauptwerteRenderModel model = new MonatsHauptwerteRenderModel(hauptwerte, List.of(month), abflussOderWasserstand, false, wertFormatierer);

    out.println("<tr>");
    out.println("<td colspan='2'>N"+ abflussOderWasserstand.symbol()+"(TM)</td>");
    out.println("<td>"+model.wert(month, MonatsHauptwerteRenderModel.ZeilenMonatswerte.N)+" "+ abflussOderWasserstand.einheitKurz(wasserstandBezugshöhe)+"</td>");
    // The label spans 2 columns and the value takes 1, so this remark cell spans the remaining 25
    // of the table's 28.
    out.println("<td colspan='25' class='left'>am "+model.wert(month, MonatsHauptwerteRenderModel.ZeilenMonatswerte.Datum_N)+"</td>");
    out.println("</tr>");

    out.println("<tr>");
    out.println("<td colspan='2'>M"+ abflussOderWasserstand.symbol()+"</td>");
    out.println("<td>"+model.wert(month, MonatsHauptwerteRenderModel.ZeilenMonatswerte.M)+" "+ abflussOderWasserstand.einheitKurz(wasserstandBezugshöhe)+"</td>");
    out.println("<td colspan='25' class='left'></td>");
    out.println("</tr>");

    out.println("<tr>");
    out.println("<td colspan='2'>H"+ abflussOderWasserstand.symbol()+"</td>");
    out.println("<td>"+model.wert(month, MonatsHauptwerteRenderModel.ZeilenMonatswerte.H)+" "+ abflussOderWasserstand.einheitKurz(wasserstandBezugshöhe)+"</td>");
    out.println("<td colspan='25' class='left'>am "+model.wert(month, MonatsHauptwerteRenderModel.ZeilenMonatswerte.Datum_H)+" "+model.wert(month, MonatsHauptwerteRenderModel.ZeilenMonatswerte.Uhrzeit_H)   +" Uhr</td>");
    out.println("</tr>");
  }

}
