/*
 * Builds a delimited plain-text table with one row per station, giving number, location, water
 * body, MNQ and MQ of discharge over the chosen period. For each station, berechneMittelwerte
 * loads failure years and daily means. Per year it takes the first entry of that year's NW list
 * and the yearly mean, and averages each across the years that are not failure years. The
 * Mittelwerte holder carries both results back to writeTo, which formats them.
 */
package luwa.marlin.ship_library.view.text;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import luwa.marlin.ship_library.model.Messstelle;
import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.model.Tagesmittelwerte;
import luwa.marlin.ship_library.model.value.Tagesmittelwert;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.model.year.Abflussjahr;
import luwa.marlin.ship_library.model.year.Ausfalljahre;
import luwa.marlin.ship_library.model.year.Kalenderjahr;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.util.math.Meaner;
import luwa.marlin.ship_library.view.text.helpers.Trennzeichen;
import luwa.marlin.web.OutputView;

import org.joda.time.Interval;

/**
 * Gibt MQ/MNQ verschiedener Messstellen in einer Liste aus.
 */
public class MQundMNQ implements OutputView {

    private final DatenRepository source;
    private final List<Long> messstellenNummern;
    private final Interval zeitraum;
    private final Trennzeichen trennzeichen;

    public MQundMNQ(DatenRepository source,
                    List<Long> messstellenNummern,
                    Interval zeitraum,
                    Trennzeichen trennzeichen) {
        this.source = source;
        this.messstellenNummern = messstellenNummern;
        this.zeitraum = zeitraum;
        this.trennzeichen = trennzeichen;
    }

    @Override
    public String name() {
        return "MQ und MNQ";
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
        PrintStream printStream = new PrintStream(new BufferedOutputStream(out), false, charset());
        writeTo(printStream);
        printStream.flush();
    }

    /**
     * Immutable pair returned by berechneMittelwerte, so that one pass over the years yields both
     * averages.
     */
    private static class Mittelwerte {
        private final TimestampedValue MNQ;
        private final TimestampedValue MQ;

        private Mittelwerte(TimestampedValue MNQ, TimestampedValue MQ) {
            this.MNQ = MNQ;
            this.MQ = MQ;
        }

        private TimestampedValue MNQ() {
            return MNQ;
        }

        private TimestampedValue MQ() {
            return MQ;
        }
    }

    private Mittelwerte berechneMittelwerte(long messstellenNummer, Interval interval) throws Exception {
        Ausfalljahre ausfalljahre = source.ausfalljahre(messstellenNummer, Parameter.q, interval);
        // The failure years loaded first are passed to tagesmittelwerte and are also used to skip
        // years in the loop below.
        Tagesmittelwerte tagesmittelwerte = source.tagesmittelwerte(messstellenNummer, Parameter.q, interval, ausfalljahre, 1.0);

        // Years run from the start's year through the end's year inclusive; for example, a start
        // and an end three years apart give four iterations.
        int startYear = interval.getStart().getYear();
        int endYear = interval.getEnd().getYear();

        Meaner<TimestampedValue> yearsMinMeaner = new Meaner<>();
        Meaner<TimestampedValue> yearsMeaner = new Meaner<>();

        for (int year = startYear; year <= endYear; year += 1) {
            Abflussjahr abflussjahr = new Abflussjahr(year);
            // A year counts only if the Abflussjahr with the same number is not a failure year;
            // its values are then taken from the Kalenderjahr with that number.
            if (!ausfalljahre.contain(abflussjahr)) {
                Kalenderjahr kalenderjahr = new Kalenderjahr(year);
                List<Tagesmittelwert> yearNW = tagesmittelwerte.yearNW(kalenderjahr);
                // Only the first entry of yearNW is used. A year with an empty list adds nothing
                // to MNQ but still adds its yearly mean to MQ, so the two averages can rest on
                // different numbers of years.
                if (yearNW.size() > 0) yearsMinMeaner.add(yearNW.get(0));
                yearsMeaner.add(tagesmittelwerte.yearMW(kalenderjahr));
            }
        }
        return new Mittelwerte(yearsMinMeaner.mean(), yearsMeaner.mean());
    }

    private void writeTo(PrintStream out) throws Exception {
        // Header row with five columns, matching the five cells of each station row below.
        out.print("Messstellen-Nr");
        trennzeichen(out);
        out.print("Standort");
        trennzeichen(out);
        out.print("Gewässer");
        trennzeichen(out);
        out.print("MNQ");
        trennzeichen(out);
        out.print("MQ");
        out.println();

        for (long messstellenNummer : messstellenNummern) {

            // Each station triggers its own station lookup and its own data loads inside
            // berechneMittelwerte; rows follow the order of messstellenNummern.
            Messstelle messstelle = source.messstelle(messstellenNummer);
            Mittelwerte means = berechneMittelwerte(messstellenNummer, zeitraum);

            out.print(messstelle.nummer());
            trennzeichen(out);
            out.print(messstelle.standort());
            trennzeichen(out);
            out.print(messstelle.gewässer());
            trennzeichen(out);
            out.print(Parameter.q.formatValue(means.MNQ()));
            trennzeichen(out);
            out.print(Parameter.q.formatValue(means.MQ()));
            out.println();
        }
    }

    /**
     * Prints the configured separator character directly, instead of delegating to
     * trennzeichen.trennzeichen(out).
     */
    private void trennzeichen(PrintStream out) {
        out.print(trennzeichen.zeichen());
    }
}
