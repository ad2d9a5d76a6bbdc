/*
 * Writes a delimited plain-text table of time series values for several stations, with one row per
 * timestamp and two columns per station: the value, and whether that instant (or, for monthly
 * maxima, its month) lies in a validated range. The public writeTo wraps the stream. The private
 * writeTo loads stations and user, writes three header parts, loads all values and validation
 * ranges into per-station maps, and then prints rows in timestamp order. werte and
 * ladeGeprüfteZeitbereiche are package-private hooks that a subclass replaces to change where
 * values and validation come from, and resolution supplies the first header cell.
 */
package luwa.marlin.ship_library.view.text;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import luwa.marlin.ship_library.model.AbflussOderWasserstand;
import luwa.marlin.ship_library.model.Benutzer;
import luwa.marlin.ship_library.model.Messstelle;
import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.model.datenprufcfung.GeprufcfteZeitbereiche;
import luwa.marlin.ship_library.model.value.NHNTransformationOfTimestampedValues;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.model.year.Ausfalljahre;
import luwa.marlin.ship_library.model.year.YearMonth;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.repository.DatenRepositoryMitVerkettung;
import luwa.marlin.ship_library.view.pdf.helpers.FestgelegterFormatierer;
import luwa.marlin.ship_library.view.text.helpers.Listenprodukt;
import luwa.marlin.ship_library.view.text.helpers.MetaInformationen;
import luwa.marlin.ship_library.view.text.helpers.Trennzeichen;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;
import luwa.marlin.web.OutputView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Zeigt ein {@link Listenprodukt} als Liste an.
 */
public class Liste implements OutputView {

    /**
     * Printed instead of the value for entries whose istLücke() is true, so a recorded gap differs
     * from a timestamp the station has no entry for at all; the latter leaves both of the
     * station's cells empty.
     */
    private static final String darstellungLücke = "-999";
    private final DatenRepository source;
    /**
     * Iterated several times (to load stations, to load values, and once per output row), so it
     * must yield the same numbers in the same order each time; that order fixes the column order
     * of the stations.
     */
    private final Iterable<Long> messstellenNummern;
    private final Interval zeitraum;
    private final Parameter parameter;
    private final AbflussOderWasserstand abflussOderWasserstand;
    private final Listenprodukt listenprodukt;
    private final boolean mitVorgängern;
    private final Trennzeichen trennzeichen;
    private final long benutzerId;
    private final WasserstandBezugshuf6he wasserstandBezugshöhe;

    public Liste(DatenRepository source,
                 List<Long> messstellenNummern,
                 Interval zeitraum,
                 Parameter parameter,
                 long benutzerId,
                 Listenprodukt listenprodukt,
                 boolean mitVorgängern,
                 Trennzeichen trennzeichen,
                 WasserstandBezugshuf6he wasserstandBezugshöhe) {
        this.source = source;
        this.messstellenNummern = messstellenNummern;
        this.zeitraum = zeitraum;
        this.parameter = parameter;
        // Derived once from the parameter; it supplies the unit in the first header line and is
        // handed to the formatter.
        this.abflussOderWasserstand = AbflussOderWasserstand.fromParameter(parameter);
        this.listenprodukt = listenprodukt;
        this.mitVorgängern = mitVorgängern;
        this.trennzeichen = trennzeichen;
        this.benutzerId = benutzerId;
        this.wasserstandBezugshöhe = wasserstandBezugshöhe;
    }

    DatenRepository source() {
        return source;
    }

    Interval zeitraum() {
        return zeitraum;
    }

    Parameter parameter() {
        return parameter;
    }

    @Override
    public String name() {
        return "Exportliste";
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
        // Autoflush is off and output is buffered, so nothing reaches out until the flush below;
        // the stream is flushed but not closed, which leaves out open for the caller.
        PrintStream printStream = new PrintStream(new BufferedOutputStream(out), false, charset());
        FestgelegterFormatierer formatierer = new FestgelegterFormatierer("-", wasserstandBezugshöhe, abflussOderWasserstand, false);
        writeTo(printStream, formatierer);
        printStream.flush();
    }

    private void writeTo(PrintStream out, FestgelegterFormatierer formatierer) throws Exception {
        // One repository lookup per station in list order, then one for the user; both results are
        // used only for the header lines.
        Iterable<Messstelle> messstellen = ladeMessstellen(messstellenNummern);
        Benutzer benutzer = ladeBenutzer(benutzerId);

        schreibeÜberschriften(out, messstellen, benutzer, this.listenprodukt);

        // Zeitpunkte
        Set<DateTime> zeiten = new TreeSet<DateTime>();
        // Together with the sorted, deduplicated set above, these maps let each row look up every
        // station's value and validation ranges by timestamp; zeiten ends up as the union of all
        // stations' timestamps, so each distinct instant yields exactly one row.
        Map<Long, Map<DateTime, TimestampedValue>> valuesByStation = new HashMap<>();
        Map<Long, GeprufcfteZeitbereiche> validationsByStation = new HashMap<>();
        for (long messstellenNummer : messstellenNummern) {

            List<? extends TimestampedValue> werte = werte(messstellenNummer);
            GeprufcfteZeitbereiche geprüfteZeitbereiche = ladeGeprüfteZeitbereiche(messstellenNummer);
            Map<DateTime, TimestampedValue> valueMap = new HashMap<>();

            for (TimestampedValue wert : werte) {
                zeiten.add(wert.timestamp());
                // A repeated, equal timestamp within one station overwrites the earlier value in
                // valueMap, while zeiten keeps a single entry for it.
                valueMap.put(wert.timestamp(), wert);
            }
            valuesByStation.put(messstellenNummer, valueMap);
            validationsByStation.put(messstellenNummer, geprüfteZeitbereiche);
        }
        // A fixed UTC+1 offset rather than a regional zone, so summer timestamps are not moved to
        // +2 and the column matches the "Zeitbezug MEZ" header; for example, 11:30 UTC prints as
        // 12:30.
        DateTimeZone zone = DateTimeZone.forOffsetHours(1);
        for (DateTime zeit : zeiten) {
            // Only the printed text is converted; the lookups below use the unconverted zeit,
            // which is the key stored in the maps.
            out.print(format(zeit.withZone(zone), listenprodukt));
            for (long messstellenNummer : messstellenNummern) {
                trennzeichen.trennzeichen(out);
                Map<DateTime, TimestampedValue> werte = valuesByStation.get(messstellenNummer);
                TimestampedValue wert = werte.get(zeit);
                // A station without an entry at this timestamp gets a second separator and no
                // text, so its value cell and its check cell both stay empty and the later
                // stations keep their columns.
                if (!werte.containsKey(zeit)) {
                    trennzeichen.trennzeichen(out);
                } else {
                    if (wert.istLücke()) {
                        out.print(darstellungLücke);
                    } else {
                        out.print(formatierer.nurSignifikanteStellenVonTimeStampedValue(wert));
                    }
                    trennzeichen.trennzeichen(out);
                    // The validation check also uses the unconverted zeit, not the +1 copy used
                    // for display.
                    out.print(jaNein(istGeprüft(listenprodukt, validationsByStation.get(messstellenNummer), zeit)));
                }
            }
            out.println();
        }
    }

    /**
     * Maps the check result to the German yes/no words used in the check column.
     */
    private static String jaNein(boolean bedingung) {
        if (bedingung) return "ja"; else return "nein";
    }

    private boolean istGeprüft(Listenprodukt listenprodukt, GeprufcfteZeitbereiche geprüfteZeitbereiche, DateTime zeit) {
        // For monthly maxima, the interval of the YearMonth built from zeit is passed instead of
        // the single instant; every other product checks the instant itself.
        if (listenprodukt == Listenprodukt.monatsmaxima)
            return geprüfteZeitbereiche.enthalten(new YearMonth(zeit).interval());
        return geprüfteZeitbereiche.enthalten(zeit);
    }

    // Wird von WeitereGanglinie überschrieben.
    GeprufcfteZeitbereiche ladeGeprüfteZeitbereiche(long messstellenNummer) throws Exception {
        // The two raw-data products skip the repository lookup and get a newly constructed
        // GeprufcfteZeitbereiche; every other product queries the validated ranges for the
        // parameter and period.
        if (List.of(Listenprodukt.unbearbeitetHauptsystem, Listenprodukt.unbearbeitetRedundanzsystem).contains(listenprodukt))
            return new GeprufcfteZeitbereiche();
        return source.geprüfteZeitbereiche(messstellenNummer, parameter, zeitraum);
    }

    // Wird von WeitereGanglinie überschrieben.
    List<? extends TimestampedValue> werte(long messstellenNummer) throws Exception {
        // The NHN transformation is built per station from the repository and the chosen reference
        // height, then handed to concatenatedValues along with the chaining flag mitVorgängern and
        // Ausfalljahre.keine for the failure years.
        NHNTransformationOfTimestampedValues transformation = NHNTransformationOfTimestampedValues.buildNHNTransform(messstellenNummer, source, wasserstandBezugshöhe);
        return new DatenRepositoryMitVerkettung(source).concatenatedValues(messstellenNummer,
                parameter,
                mitVorgängern,
                listenprodukt,
                zeitraum,
                Ausfalljahre.keine,
                transformation);
    }

    private Iterable<Messstelle> ladeMessstellen(Iterable<Long> messstellenNummern) throws Exception {
        List<Messstelle> messstellen = new ArrayList<>();
        for (long messstellenNummer : messstellenNummern) {
            messstellen.add(source.messstelle(messstellenNummer));
        }
        return messstellen;
    }

    private Benutzer ladeBenutzer(long benutzerId) throws Exception {
        return source.benutzer(benutzerId);
    }

    /**
     * Supplies the first cell of the product header line; the subclass replaces it with its series
     * name.
     */
    String resolution(Listenprodukt product) {
        return product.description();
    }

    /**
     * The order is fixed: product line, then the meta information block, then the column labels
     * directly above the data rows.
     */
    private void schreibeÜberschriften(PrintStream out,
                                       Iterable<Messstelle> messstellen,
                                       Benutzer benutzer,
                                       Listenprodukt product) {
        writeProduktname(out, product);
        new MetaInformationen(benutzer, messstellen, trennzeichen).writeTo(out);
        writeSpaltenbeschriftungen(out, parameter, product);
    }

    /**
     * The time label comes from SpaltenbeschriftungFürZeit so that it matches the precision format
     * uses for the row timestamps.
     */
    private void writeSpaltenbeschriftungen(PrintStream out, Parameter parameter, Listenprodukt product) {
        out.print(SpaltenbeschriftungFürZeit(product));
        trennzeichen.trennzeichen(out);
        out.print(parameter.symbol());
        trennzeichen.trennzeichen(out);
        out.print("Geprüft (nein=ungeprüfte Rohdaten)");
        out.println();
    }

    private void writeProduktname(PrintStream out, Listenprodukt product) {
        out.print(resolution(product));
        trennzeichen.trennzeichen(out);
        out.print("Zeitbezug MEZ");
        trennzeichen.trennzeichen(out);
        // Produces the parameter's singular name, then " in ", then the long unit from
        // abflussOderWasserstand, which receives the reference height.
        out.print(parameter.nameSingular() + " in " + this.abflussOderWasserstand.einheitLang(wasserstandBezugshöhe));
        out.println();
    }

    /**
     * The formatters are immutable and shared; they print in the zone of the DateTime they are
     * given, so callers convert to +1 first.
     */
    private static final DateTimeFormatter monthFormat = DateTimeFormat.forPattern("MM.yyyy");
    private static final DateTimeFormatter dayFormat = DateTimeFormat.forPattern("dd.MM.yyyy");
    private static final DateTimeFormatter timeFormat = DateTimeFormat.forPattern("HH:mm");

    /**
     * Chooses the timestamp precision by product: monatsmittel prints month and year as MM.yyyy,
     * the two daily-mean products print the date only, and every other product prints the date
     * plus HH:mm. Keep this in step with SpaltenbeschriftungFürZeit.
     */
    public static String format(DateTime timestamp, Listenprodukt product) {
        if (product == Listenprodukt.monatsmittel)
            return monthFormat.print(timestamp);
        else if ((product == Listenprodukt.tagesmittel) || (product == Listenprodukt.tagesmittelRedundanz))
            return dayFormat.print(timestamp);
        return dayFormat.print(timestamp) + " " + timeFormat.print(timestamp);
    }

    /**
     * Returns the header label matching format for the same product groups: "Monat", "Datum" or
     * "Datum Uhrzeit".
     */
    public static String SpaltenbeschriftungFürZeit(Listenprodukt product) {
        if (product == Listenprodukt.monatsmittel)
            return "Monat";
        else if ((product == Listenprodukt.tagesmittel) || (product == Listenprodukt.tagesmittelRedundanz))
            return "Datum";
        return "Datum Uhrzeit";
    }


}
