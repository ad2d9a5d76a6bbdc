/*
 * Writes a plain-text table counting discharge measurements per measuring station and year over an
 * inclusive year range. writeTo first queries the repository once per year and collects the
 * results by year. It then writes a title, a heading with one column per year plus a total column,
 * and one row per requested station number in the given order. Station descriptions come from the
 * first year that has an entry for the station, and a missing entry in any year counts as 0.
 */
package luwa.marlin.ship_library.view.text;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import luwa.marlin.ship_library.model.AnzahlAbflussmessungen;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.view.text.helpers.Trennzeichen;
import luwa.marlin.web.OutputView;

public class AbflussmessungenStatistik implements OutputView {
    private final DatenRepository datenRepository;
    private final List<Long> messstellenNummern;
    private final int jahrVon;
    private final int jahrBis;
    private final Trennzeichen trennzeichen;

    public AbflussmessungenStatistik(DatenRepository datenRepository, List<Long> messstellenNummern, int jahrVon, int jahrBis, Trennzeichen trennzeichen) {
        this.datenRepository = datenRepository;
        this.messstellenNummern = messstellenNummern;
        this.jahrVon = jahrVon;
        this.jahrBis = jahrBis;
        this.trennzeichen = trennzeichen;
    }

    @Override
    public String name() {
        return "Abflussmessungen-Statistik";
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
        // All statistics are fetched before the PrintStream exists, so a repository failure throws
        // before anything is written to out.
        Map<Integer, AnzahlAbflussmessungen> statistiken = abflussmessungenStatistiken();
        // Output is buffered and not autoflushed, and the flush after schreibeNach sends it; out
        // is not closed here.
        PrintStream printStream = new PrintStream(new BufferedOutputStream(out), false, charset());
        schreibeNach(printStream, statistiken);
        printStream.flush();
    }

    private Map<Integer, AnzahlAbflussmessungen> abflussmessungenStatistiken() {
        HashMap<Integer, AnzahlAbflussmessungen> statistiken = new HashMap<>();
        // One repository call per year, keyed by year. If jahrVon is greater than jahrBis the map
        // stays empty, and later every station is skipped.
        for (int jahr = jahrVon; jahr <= jahrBis; jahr++) {
            var anzahlAbflussmessungen = datenRepository.abflussmessungenStatistik(messstellenNummern, jahr);
            statistiken.put(jahr, anzahlAbflussmessungen);
        }
        return statistiken;
    }

    private void schreibeNach(PrintStream out, Map<Integer, AnzahlAbflussmessungen> statistiken) {
        out.println("Übersicht Anzahl der Messungen");
        schreibeÜberschriften(out);
        for (long messstellenNummer : messstellenNummern) {
            Optional<AnzahlAbflussmessungen.Eintrag> optionalMessstelle = ersterEintrag(statistiken, messstellenNummer);
            // Stations without an entry in any year of the range get no row at all.
            if (optionalMessstelle.isEmpty()) {
                continue;
            }
            var messstelle = optionalMessstelle.get();
            out.print(messstelle.messstellenNummer());
            trennzeichen.trennzeichen(out);
            out.print(messstelle.standort());
            trennzeichen.trennzeichen(out);
            out.print(messstelle.gewässer());
            trennzeichen.trennzeichen(out);
            out.print(messstelle.messnetz());
            trennzeichen.trennzeichen(out);
            out.print(messstelle.eigentümer());
            trennzeichen.trennzeichen(out);
            out.print(messstelle.betreiber());
            trennzeichen.trennzeichen(out);
            out.print(messstelle.pegeltyp());
            trennzeichen.trennzeichen(out);
            long gesamt = 0;
            // Every year in the range gets a cell. For a two-year range with 3 measurements in the
            // first year and no entry in the second, the row shows 3, 0 and a total of 3.
            for (int jahr = jahrVon; jahr <= jahrBis; jahr++) {
                // Always finds a value, because abflussmessungenStatistiken put every year of the
                // same range into the map.
                var statistik = statistiken.get(jahr);
                var eintrag = statistik.für(messstellenNummer);
                long anzahlMessungen = eintrag.map(AnzahlAbflussmessungen.Eintrag::anzahlMessungen).orElse(0L);
                gesamt += anzahlMessungen;
                out.print(anzahlMessungen);
                trennzeichen.trennzeichen(out);
            }
            // The total ends the row without a trailing separator, matching the heading line.
            out.println(gesamt);
        }
    }

    /**
     * Scans years from oldest to newest and returns the first entry found, so descriptive fields
     * reflect the earliest year in the range with data.
     */
    private Optional<AnzahlAbflussmessungen.Eintrag> ersterEintrag(Map<Integer, AnzahlAbflussmessungen> statistiken, long messstellenNummer) {
        for (int jahr = jahrVon; jahr <= jahrBis; jahr++) {
            if (statistiken.containsKey(jahr)) {
                var eintrag = statistiken.get(jahr).für(messstellenNummer);
                if (eintrag.isPresent()) {
                    return eintrag;
                }
            }
        }
        return Optional.empty();
    }

    private void schreibeÜberschriften(PrintStream out) {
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
        out.print("Pegeltyp");
        trennzeichen.trennzeichen(out);
        for (int jahr = jahrVon; jahr <= jahrBis; jahr++) {
            out.print(jahr);
            trennzeichen.trennzeichen(out);
        }
        // The total column heading names the inclusive range and ends the heading line.
        out.printf("Gesamtzeitraum %d-%d", jahrVon, jahrBis);
        out.println();
    }
}
