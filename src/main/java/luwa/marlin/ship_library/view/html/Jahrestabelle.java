/*
 * Renders one hydrological year of daily means, main values and peak values for a station as an
 * HTML page. The public writeTo wraps the stream and hands over to the private writeTo, which
 * writes the head and header block and then calls writeTable. writeTable must assign the shared
 * nhntransform field before the body writers run, because the day means, daily maxima and peaks
 * are all fetched through it. The body holds 31 day rows, six main-value rows and three pairs of
 * peak rows, each with one cell per month yielded by Abflussjahr.
 */
package luwa.marlin.ship_library.view.html;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import luwa.marlin.ship_library.model.AbflussOderWasserstand;
import luwa.marlin.ship_library.model.Benutzer;
import luwa.marlin.ship_library.model.Hauptwerte;
import luwa.marlin.ship_library.model.Messstelle;
import luwa.marlin.ship_library.model.Scheitelwerte;
import luwa.marlin.ship_library.model.Tagesmittelwerte;
import luwa.marlin.ship_library.model.Tageswerte;
import luwa.marlin.ship_library.model.ZeitbereicheMitErgue4nztenWerten;
import luwa.marlin.ship_library.model.value.NHNTransformationOfTimestampedValues;
import luwa.marlin.ship_library.model.value.Scheitelwert;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.model.year.Abflussjahr;
import luwa.marlin.ship_library.model.year.Ausfalljahre;
import luwa.marlin.ship_library.model.year.YearMonth;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.view.MonatsHauptwerteRenderModel;
import luwa.marlin.ship_library.view.TabellenHeaderRenderModel;
import luwa.marlin.ship_library.view.TageswerteRenderModel;
import luwa.marlin.ship_library.view.ViewHelper;
import luwa.marlin.ship_library.view.pdf.helpers.FehlenderWertFehler;
import luwa.marlin.ship_library.view.pdf.helpers.FestgelegterFormatierer;
import luwa.marlin.ship_library.view.pdf.helpers.FormatierungsErgebnis;
import luwa.marlin.wasserstand.Pegelnullpunkt;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;
import luwa.marlin.web.OutputView;

import org.joda.time.Interval;

public class Jahrestabelle implements OutputView {
    private final long messstellenNummer;
    private final AbflussOderWasserstand abflussOderWasserstand;
    private final int year;
    private final DatenRepository datenRepository;
    private final long benutzerId;
    private final WasserstandBezugshuf6he wasserstandBezugshöhe;
    /**
     * Built once in the constructor from the reference height and the value kind, then shared by
     * the peak cells and the main-value model.
     */
    private final FestgelegterFormatierer wertFomratierer;

    public Jahrestabelle(long messstellenNummer, AbflussOderWasserstand abflussOderWasserstand, int year,
                         DatenRepository datenRepository, long benutzerId, WasserstandBezugshuf6he wasserstandBezugshöhe) {
        this.messstellenNummer = messstellenNummer;
        this.abflussOderWasserstand = abflussOderWasserstand;
        this.year = year;
        this.datenRepository = datenRepository;
        this.benutzerId = benutzerId;
        this.wasserstandBezugshöhe = wasserstandBezugshöhe;
        this.wertFomratierer = new FestgelegterFormatierer("-", wasserstandBezugshöhe, abflussOderWasserstand);
    }

    @Override
    public String name() {
        return "Jahrestabelle";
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
        // Autoflush is off, so output stays buffered until the flush below. The caller's stream is
        // flushed but not closed.
        final PrintStream printStream = new PrintStream(new BufferedOutputStream(out), false, StandardCharsets.UTF_8);
        writeTo(printStream);
        printStream.flush();
    }

    /**
     * Assigned on each writeTable call and read by writeTableBody, writeHauptwerte and
     * writeScheitelwerte, so those methods depend on writeTable running first.
     */
    private NHNTransformationOfTimestampedValues nhntransform;
    private void writeTable(PrintStream out) throws Exception {
        nhntransform = NHNTransformationOfTimestampedValues.buildNHNTransform(messstellenNummer, datenRepository, wasserstandBezugshöhe);

        out.println("<table>");
        writeSpaltenbeschriftungen(out);
        writeTableBody(out);
        out.println("</table>");
    }

    private void writeTableBody(PrintStream out) throws Exception {
        out.println("<tbody>");
        // This iterable is walked again for every row, so each row gets its month cells in the
        // same order.
        Iterable<YearMonth> months = new Abflussjahr(year);

        // Fetched for the whole hydrological year with an empty Ausfalljahre, a factor of 1.0 and
        // the transform. The result is reused below for the main values.
        Tagesmittelwerte dayMeans = datenRepository.tagesmittelwerte(messstellenNummer, abflussOderWasserstand.toParameter(),
                hydrologicalYear(year), new Ausfalljahre(), 1.0, nhntransform, TimestampedValue::compareTo);
        ZeitbereicheMitErgue4nztenWerten editedRanges = datenRepository.bearbeiteteZeitbereiche(messstellenNummer, abflussOderWasserstand.toParameter(), hydrologicalYear(year));
        // Combines the day means with the edited time ranges. The month list is passed separately
        // from a fresh Abflussjahr.
        TageswerteRenderModel tageswerteModel = new TageswerteRenderModel(new Tageswerte(dayMeans, editedRanges), new Abflussjahr(year).monate(),
                abflussOderWasserstand, wasserstandBezugshöhe);
        writeTagesmittelwerte(tageswerteModel, out, months);

        writeHauptwerte(out, months, dayMeans);

        writeScheitelwerte(out, months);

        out.println("</tbody>");
    }
    private void writeTagesmittelwerte(TageswerteRenderModel tageswerteModel, PrintStream out, Iterable<YearMonth> months) {
        // Always writes 31 rows, also for shorter months. What a cell shows for a day that a month
        // lacks is left to TageswerteRenderModel.wert.
        for (int day = 1; day <= 31; day++) {
            out.println("<tr>");
            out.println("<td>" + day + ".</td>");
            for (YearMonth month : months) {
                out.println("<td>" + tageswerteModel.wert(month, day) + "</td>");
            }
            out.println("</tr>");
        }
    }

    private void writeScheitelwerte(PrintStream out, Iterable<YearMonth> months) throws Exception {
        out.println("<tr>");
        // colspan 13 spans the day-label column plus the twelve month columns of the header.
        out.println("<th colspan='13'>Hochwasser</th>");
        out.println("</tr>");

        // Collects formatting errors from every peak cell; they are printed only after all peak
        // rows are written.
        final ArrayList<FehlenderWertFehler> alleFehler = new ArrayList<>();

        final Scheitelwerte peaks = datenRepository.scheitelwerte(messstellenNummer, abflussOderWasserstand.toParameter(),
                hydrologicalYear(year), new Ausfalljahre(), 1.0, nhntransform);

        // Each of the three peak ranks takes a value row and a date row, so this block adds six
        // rows.
        for (int peakNo = 0; peakNo < 3; peakNo++) {
            out.println("<tr>");
            out.println("<td>" + (peakNo + 1) + ". Scheitel</td>");
            for (YearMonth month : months) {
                final Scheitelwert peak = peaks.nthInMonth(peakNo, month);
                String formatierterScheitelwert = "";
                // A month without an n-th peak gets an empty cell. The lambda supplies the message
                // the formatter uses when the value it is given is missing.
                if (peak != null) {
                    FormatierungsErgebnis formatierungsErgebnis = wertFomratierer
                            .nurSignifikanteStellenVonTimeStampedValue(
                                    peak.asOptional(),
                                    abflussOderWasserstand,
                                    zeitpunkt ->
                                            "Es fehlt ein Scheitelwert in einem hydrologischen Halbjahr.");
                    // fehler() holds an error only when formatting failed; map is used here just
                    // to add that error to the list.
                    formatierungsErgebnis.fehler().map(alleFehler::add);
                    formatierterScheitelwert = formatierungsErgebnis.formatierterWert();
                }
                out.println("<td>" + formatierterScheitelwert + "</td>");
            }
            out.println("</tr>");
            out.println("<tr>");
            out.println("<td>Datum</td>");
            for (YearMonth month : months) {
                final Scheitelwert peak = peaks.nthInMonth(peakNo, month);
                // Without a peak the cell stays empty.
                out.println("<td>" + (peak == null ? "" : wertFomratierer.tagDesMonats(peak) + "<br>" + wertFomratierer.uhrzeit(peak)) + "</td>");
            }
            out.println("</tr>");
        }

        for (FehlenderWertFehler fehler : alleFehler) {
            out.println("<h2>" + fehler.toString() + "</h2>");
        }
    }

    private void writeHauptwerte(PrintStream out, Iterable<YearMonth> monate, Tagesmittelwerte tagesmittelwerte) throws Exception {
        // The daily maxima are limited to the hydrological year, while the peaks are requested
        // without an interval, unlike the peak query in writeScheitelwerte.
        Hauptwerte hauptwerte = new Hauptwerte(tagesmittelwerte,
                datenRepository.tageshöchstwerte(messstellenNummer, abflussOderWasserstand.toParameter(), hydrologicalYear(year), new Ausfalljahre(), 1.0, nhntransform),
                datenRepository.scheitelwerte(messstellenNummer, abflussOderWasserstand.toParameter(), new Ausfalljahre()), null, new Ausfalljahre());
        MonatsHauptwerteRenderModel model = new MonatsHauptwerteRenderModel(hauptwerte, monate, abflussOderWasserstand, false, wertFomratierer);
        out.println("<tr>");
        out.println("<th colspan='13'>Hauptwerte</th>");
        out.println("</tr>");
        // The six rows are written in this fixed order, each labelled by Zeilenname and followed
        // by one value cell per month.
        List.of(
                MonatsHauptwerteRenderModel.ZeilenMonatswerte.Tag_N,
                MonatsHauptwerteRenderModel.ZeilenMonatswerte.N,
                MonatsHauptwerteRenderModel.ZeilenMonatswerte.M,
                MonatsHauptwerteRenderModel.ZeilenMonatswerte.H,
                MonatsHauptwerteRenderModel.ZeilenMonatswerte.Tag_H,
                MonatsHauptwerteRenderModel.ZeilenMonatswerte.Uhrzeit_H)
                .forEach(zeile -> {
                    out.println("<tr>");
                    out.println("<td>" + model.Zeilenname(zeile) + "</td>");
                    for (YearMonth monat : monate) {
                        out.println("<td>" + model.wert(monat, zeile) + "</td>");
                    }
                    out.println("</tr>");
                });
    }

    /**
     * Twelve month headings from Nov to Okt, plus the label column. Cells are written by iterating
     * Abflussjahr, so its month order has to match these headings.
     */
    private void writeSpaltenbeschriftungen(PrintStream out) {
        out.println("<thead>");
        out.println("<tr>");
        out.println("<th>Tag</th>");
        out.println("<th>Nov</th>");
        out.println("<th>Dez</th>");
        out.println("<th>Jan</th>");
        out.println("<th>Feb</th>");
        out.println("<th>Mar</th>");
        out.println("<th>Apr</th>");
        out.println("<th>Mai</th>");
        out.println("<th>Jun</th>");
        out.println("<th>Jul</th>");
        out.println("<th>Aug</th>");
        out.println("<th>Sep</th>");
        out.println("<th>Okt</th>");
        out.println("</tr>");
        out.println("</thead>");
    }

    /**
     * The station, the user and the optional Pegelnullpunkt are loaded only to build the header
     * block; the table itself comes from writeTable.
     */
    private void writeTo(PrintStream out) throws Exception {
        final Messstelle messstelle = datenRepository.messstelle(messstellenNummer);
        final Benutzer benutzer = datenRepository.benutzer(benutzerId);
        final Optional<Pegelnullpunkt> pegelnullpunkt = ViewHelper.pegelnullpunkt(datenRepository, messstellenNummer);
        final TabellenHeaderRenderModel header = new TabellenHeaderRenderModel(messstelle, pegelnullpunkt, benutzer, wasserstandBezugshöhe);

        // The CSS widens the Nov and Mai headings to 9% and pads body rows 10, 20 and 30. Those
        // are the rows for days 10, 20 and 30, since the day rows come first in the body. The
        // title names the station by its number.
        ListPageHelpers.writeHead(out, "Jahrestabelle " + year + " von " + messstellenNummer,
                "thead tr th {",
                "width: 7%;",
                "}",
                "thead tr th:nth-child(2) {",
                "width: 9%;",
                "}",
                "thead tr th:nth-child(8) {",
                "width: 9%;",
                "}",
                "tbody tr:nth-child(10) td {",
                "padding-bottom: 20px;",
                "}",
                "tbody tr:nth-child(20) td {",
                "padding-bottom: 20px;",
                "}",
                "tbody tr:nth-child(30) td {",
                "padding-bottom: 20px;",
                "}");

        out.println("<body>");
        ListPageHelpers.writeHeader(out, "Jahrestabelle Abflussjahr " + year, abflussOderWasserstand.symbol(),
                abflussOderWasserstand.einheitLang(wasserstandBezugshöhe) + "<br>Tagesmittel",
                header);

        writeTable(out);

        out.println("</body>");
        out.println("</html>");
        out.println();
    }

    /**
     * Builds a new Abflussjahr on every call. The parameter shadows the field, but every caller
     * passes the field value.
     */
    private Interval hydrologicalYear(int year) {
        return new Abflussjahr(year).interval();
    }
}
