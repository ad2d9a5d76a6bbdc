/*
 * Writes the discharge measurements of one measuring station as a plain-text table with a
 * configurable separator. Model.lade pulls the station, the user, the measurements, the gauge and
 * discharge zero points, and an NHN transformation from the repository, and the model sorts the
 * measurements by time. writeTo prints general headings and meta information, then the column
 * headings, then one row per measurement. For each row it looks up the gauge and discharge zero
 * points valid at that measurement's time. The chosen reference height decides whether the water
 * level column holds centimetres on the gauge staff or metres above NHN through the
 * transformation.
 */
package luwa.marlin.ship_library.view.text;

import static luwa.marlin.ship_library.model.AbflussOderWasserstand.fromParameter;
import static luwa.marlin.ship_library.model.units.Units.CUBIC_METRE_PER_SECOND;
import static luwa.marlin.ship_library.model.units.Units.LITRE_PER_SECOND_PER_SQUARE_KILOMETRE;
import static luwa.marlin.ship_library.model.units.Units.METRE_POW_8_DIV_3;
import static luwa.marlin.ship_library.model.value.TimestampedValue.zonedDateTimeToJodaDateTime;
import static luwa.marlin.ship_library.util.Format.decimalFormatFor;
import static tech.units.indriya.unit.Units.METRE;
import static tech.units.indriya.unit.Units.METRE_PER_SECOND;
import static tech.units.indriya.unit.Units.SQUARE_METRE;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import javax.measure.MetricPrefix;

import luwa.marlin.ship_library.model.Abflussmessung;
import luwa.marlin.ship_library.model.Abflussnullpunkt;
import luwa.marlin.ship_library.model.Benutzer;
import luwa.marlin.ship_library.model.Messstelle;
import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.model.value.NHNTransformationOfTimestampedValues;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.view.text.helpers.MetaInformationen;
import luwa.marlin.ship_library.view.text.helpers.Trennzeichen;
import luwa.marlin.wasserstand.Pegelnullpunkt;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;
import luwa.marlin.web.OutputView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Abflussmessungen implements OutputView {
    /**
     * Holds everything loaded for a single station; all references are final and set once in the
     * constructor.
     */
    public static class Model {
        private final Messstelle messstelle;
        private final Benutzer benutzer;
        private final List<Abflussmessung> abflussmessungen;
        private final WasserstandBezugshuf6he wasserstandBezugshöhe;
        private final NHNTransformationOfTimestampedValues transformation;
        private final List<Pegelnullpunkt> pegelnullpunkte;
        private final List<Abflussnullpunkt> abflussnullpunkte;

        public WasserstandBezugshuf6he wasserstandBezugshöhe() {
            return wasserstandBezugshöhe;
        }

        public NHNTransformationOfTimestampedValues transformation() {
            return transformation;
        }

        private Model(Messstelle messstelle, Benutzer benutzer, List<Abflussmessung> abflussmessungen,
                      List<Pegelnullpunkt> pegelnullpunkte,
                      List<Abflussnullpunkt> abflussnullpunkte,
                      WasserstandBezugshuf6he wasserstandBezugshöhe, NHNTransformationOfTimestampedValues transformation) {
            this.messstelle = messstelle;
            this.benutzer = benutzer;
            // Copies the measurement list so that the sort two lines below never reorders the
            // caller's list; the ascending order by messzeitpunkt gives chronological rows.
            this.abflussmessungen = new ArrayList<>(abflussmessungen);
            this.wasserstandBezugshöhe = wasserstandBezugshöhe;
            this.transformation = transformation;
            this.abflussmessungen.sort(Comparator.comparing(Abflussmessung::messzeitpunkt));
            // The zero point lists are kept as passed in, without copying or sorting, so their
            // order as returned by the repository is what the validity lookup depends on.
            this.pegelnullpunkte = pegelnullpunkte;
            this.abflussnullpunkte = abflussnullpunkte;
        }

        /**
         * Any exception from the repository or from building the transformation propagates to the
         * caller, and no model is created then.
         */
        public static Model lade(DatenRepository source, long messstellenNummer, long benutzerId,
                                 WasserstandBezugshuf6he wasserstandBezugshöhe) throws Exception {
            var messstelle = source.messstelle(messstellenNummer);
            var benutzer = source.benutzer(benutzerId);
            var abflussmessungen = source.abflussmessungen(messstellenNummer);
            var pegelnullpunkte = source.pegelnullpunkte(messstellenNummer);
            var abflussnullpunkte = source.abflussnullpunkte(messstellenNummer);
            // The transformation is built for whichever reference height is requested, but rows
            // use it only when that height is MeterÜberNHNnachHS170.
            var transformation = NHNTransformationOfTimestampedValues.buildNHNTransform(
                    messstellenNummer, source, wasserstandBezugshöhe);
            return new Model(messstelle, benutzer, abflussmessungen, pegelnullpunkte, abflussnullpunkte,
                    wasserstandBezugshöhe, transformation);
        }

        public Benutzer benutzer() {
            return benutzer;
        }

        public Messstelle messstelle() {
            return messstelle;
        }

        List<Abflussmessung> abflussmessungen() {
            return abflussmessungen;
        }

        Optional<Pegelnullpunkt> pegelnullpunktGültigAm(ZonedDateTime zeitpunkt) {
            return nullpunktGültigAm(zeitpunkt, pegelnullpunkte, Pegelnullpunkt::gültigVon);
        }

        Optional<Abflussnullpunkt> abflussnullpunktGültigAm(ZonedDateTime zeitpunkt) { 
            return nullpunktGültigAm(zeitpunkt, abflussnullpunkte, Abflussnullpunkt::gültigVon);
        }
 
        // Returns the entry valid at the given time, i.e. the one starting at or before it
        // whose successor (if any) starts after it; expects the list ordered by gültigVon.
        private static <NP> Optional<NP> nullpunktGültigAm(ZonedDateTime zeitpunkt,
                                                           List<NP> nullpunkte,
                                                           Function<NP, ZonedDateTime> gültigVon) {
            // Linear scan: an entry matches when it starts at or before the time and is either
            // last or followed by a later start. With starts S1 < S2 and a time between them, S1
            // matches; at exactly S2, S1 fails because S2 is not after the time, and S2 matches as
            // the last entry. Times before S1 and empty lists give Optional.empty().
            for (var i = 0; i < nullpunkte.size(); i++) {
                var nullpunkt = nullpunkte.get(i);
                if (!gültigVon.apply(nullpunkt).isAfter(zeitpunkt) &&
                        (i >= nullpunkte.size() - 1 || gültigVon.apply(nullpunkte.get(i + 1)).isAfter(zeitpunkt))) {
                    return Optional.of(nullpunkt);
                }
            }
            return Optional.empty();
        }
    }

    private final Model model;
    private final Trennzeichen trennzeichen;

    public Abflussmessungen(Model model, Trennzeichen trennzeichen) {
        this.model = model;
        this.trennzeichen = trennzeichen;
    }

    @Override
    public String name() {
        return "Abflussmessungen";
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
        // Autoflush is off and text is encoded as UTF-8 through a buffer, so the flush below is
        // what pushes the bytes to out; the stream is not closed, and out stays open for the
        // caller.
        PrintStream printStream = new PrintStream(new BufferedOutputStream(out), false, charset());
        writeTo(printStream);
        printStream.flush();
    }

    private void writeTo(PrintStream out) {
        schreibeÜberschriften(out, model.messstelle(), model.wasserstandBezugshöhe());
        // Zero points are looked up per measurement, so measurements taken at different times can
        // show different PNP and ANP values.
        for (var abflussmessung : model.abflussmessungen()) {
            var pegelnullpunkt = model.pegelnullpunktGültigAm(abflussmessung.messzeitpunkt());
            var abflussnullpunkt = model.abflussnullpunktGültigAm(abflussmessung.messzeitpunkt());
            schreibeAbflussmessungsZeile(out, abflussmessung, pegelnullpunkt, abflussnullpunkt, model.wasserstandBezugshöhe(), model.transformation());
        }
    }

    private void schreibeÜberschriften(PrintStream out, Messstelle messstelle, WasserstandBezugshuf6he wasserstandBezugshöhe) {
        schreibeAllgemeineÜberschriften(out, wasserstandBezugshöhe);
        schreibeSpaltenüberschriften(out, wasserstandBezugshöhe);
    }

    private void schreibeAllgemeineÜberschriften(PrintStream out, WasserstandBezugshuf6he wasserstandBezugshöhe) {
        out.print(name());
        trennzeichen(out);
        // "Zeitbezug MEZ" describes the fixed UTC+1 zone that every timestamp in the rows is
        // converted to.
        out.println("Zeitbezug MEZ");
        new MetaInformationen(model.benutzer(), model.messstelle(), trennzeichen).writeTo(out);
    }

    /**
     * The heading order must match the field order written in schreibeAbflussmessungsZeile. There
     * are 14 headings for the base fields and 11 for the result fields, with no separator after
     * the last one.
     */
    private void schreibeSpaltenüberschriften(PrintStream out, WasserstandBezugshuf6he wasserstandBezugshöhe) {
        out.print("Datum/Uhrzeit");
        trennzeichen(out);
        // The W and Q headings take their unit text from the reference height, so the W heading
        // changes along with the W values.
        out.print(spaltenüberschriftFürParameter(Parameter.w, wasserstandBezugshöhe));
        trennzeichen(out);
        out.print(spaltenüberschriftFürParameter(Parameter.q, wasserstandBezugshöhe));
        trennzeichen(out);
        out.print("A in m²");
        trennzeichen(out);
        out.print("v_m in m/s");
        trennzeichen(out);
        out.print("b in m");
        trennzeichen(out);
        out.print("PNP");
        trennzeichen(out);
        out.print("ANP entspricht W in cm");
        trennzeichen(out);
        out.print("Prüfstatus");
        trennzeichen(out);
        out.print("Qualität");
        trennzeichen(out);
        out.print("Messart");
        trennzeichen(out);
        out.print("Messquerschnitt");
        trennzeichen(out);
        out.print("Bemerkung");
        trennzeichen(out);
        out.print("Besondere Sohl- und Ufereigenschaften");
        trennzeichen(out);
        out.print("W_min in cm");
        trennzeichen(out);
        out.print("W_max in cm");
        trennzeichen(out);
        out.print("h_m in cm");
        trennzeichen(out);
        out.print("vo_max in m/s");
        trennzeichen(out);
        out.print("vo_m in m/s");
        trennzeichen(out);
        out.print("v_m/vo_m");
        trennzeichen(out);
        out.print("q in l/s km²");
        trennzeichen(out);
        out.print("U in m");
        trennzeichen(out);
        out.print("A/U in m");
        trennzeichen(out);
        out.print("h_max in cm");
        trennzeichen(out);
        out.print("P in m^(8/3)");
        out.println();
    }

    private void schreibeAbflussmessungsZeile(PrintStream out, Abflussmessung abflussmessung,
            Optional<Pegelnullpunkt> pegelnullpunkt,
            Optional<Abflussnullpunkt> abflussnullpunkt,
            WasserstandBezugshuf6he wasserstandBezugshöhe,
            NHNTransformationOfTimestampedValues transformation) {
        // Each time is shifted to a fixed +1 hour offset with no summer time, so 12:30 UTC always
        // prints as 13:30.
        out.print(format(zonedDateTimeToJodaDateTime(abflussmessung.messzeitpunkt()).withZone(zeitzone)));
        trennzeichen(out);
        // Any exception while converting or transforming the water level writes "-" in that cell
        // instead of aborting the whole table.
        try {
            // The level is always converted to centimetres first. In the NHN case this centimetre
            // value and the measurement time go into the transformation, and its result is printed
            // with up to three decimals; otherwise the centimetres are printed with up to one
            // decimal.
            double wasserstandInCMbezogenAufPegellatte = abflussmessung.mittlererWasserstand().to(MetricPrefix.CENTI(METRE)).getValue().doubleValue();
            if (wasserstandBezugshöhe == WasserstandBezugshuf6he.MeterÜberNHNnachHS170) {
                out.print(W_m_format_M_NHN.format(transformation.forValue(new TimestampedValue(abflussmessung.messzeitpunkt(), wasserstandInCMbezogenAufPegellatte)).wert()));
            } else {
                out.print(W_m_format_CM_Pegellatte.format(wasserstandInCMbezogenAufPegellatte));
            }
        } catch (Exception e) {
            out.print("-");
        }
        trennzeichen(out);
        // Discharge is converted to m³/s and formatted by Parameter.q itself rather than by one of
        // this class's DecimalFormats.
        out.print(Parameter.q.formatValue(new TimestampedValue(abflussmessung.messzeitpunkt(),
                abflussmessung.durchfluss().to(CUBIC_METRE_PER_SECOND).getValue().doubleValue())));
        trennzeichen(out);
        out.print(A_format.format(abflussmessung.durchflussquerschnitt().to(SQUARE_METRE).getValue().doubleValue()));
        trennzeichen(out);
        out.print(v_m_format.format(abflussmessung.mittlereFließgeschwindigkeit().to(METRE_PER_SECOND).getValue().doubleValue()));
        trennzeichen(out);
        out.print(b_format.format(abflussmessung.wasserspiegelbreite().to(METRE).getValue().doubleValue()));
        trennzeichen(out);
        // An empty cell means no gauge zero point was valid at the measurement time.
        out.print(pegelnullpunkt.map(Pegelnullpunkt::darstellung).orElse(""));
        trennzeichen(out);
        // The discharge zero point is converted to centimetres and formatted as a W value,
        // timestamped with its own validity start rather than with the measurement time.
        out.print(abflussnullpunkt.map(anp ->
                Parameter.w.formatValue(new TimestampedValue(anp.gültigVon(), anp.abflussnullpunktEntwprichtW().to(MetricPrefix.CENTI(METRE)).getValue().doubleValue()))
        ).orElse(""));
        trennzeichen(out);
        out.print(abflussmessung.prüfstatus());
        trennzeichen(out);
        out.print(abflussmessung.qualität());
        trennzeichen(out);
        out.print(abflussmessung.messart().beschreibung());
        trennzeichen(out);
        out.print(abflussmessung.messort());
        trennzeichen(out);
        // Free-text fields go through escapeForCSV so that line breaks or semicolons in them
        // cannot break the row or add columns.
        out.print(escapeForCSV(abflussmessung.bemerkung()));
        trennzeichen(out);
        out.print(escapeForCSV(abflussmessung.besondereUferSohleigenschaften()));
        // The 11 result columns are written only when results exist; otherwise the row ends after
        // the 14th field, shorter than the heading line.
        if (abflussmessung.ergebnisse().isPresent()) {
            var ergebnisse = abflussmessung.ergebnisse().get();
            trennzeichen(out);
            out.print(defaultFormat.format(ergebnisse.minimalerWasserstand().to(MetricPrefix.CENTI(METRE)).getValue().doubleValue()));
            trennzeichen(out);
            out.print(defaultFormat.format(ergebnisse.maximalerWasserstand().to(MetricPrefix.CENTI(METRE)).getValue().doubleValue()));
            trennzeichen(out);
            // Optional results such as the mean channel depth and the runoff yield give an empty
            // cell when absent, which keeps the later columns in place.
            out.print(ergebnisse.mittlereGerinnetiefe()
                    .map(h_m -> defaultFormat.format(h_m.to(MetricPrefix.CENTI(METRE)).getValue().doubleValue()))
                    .orElse(""));
            trennzeichen(out);
            out.print(defaultFormat.format(ergebnisse.maximaleOberflächengeschwindigkeit().to(METRE_PER_SECOND).getValue().doubleValue()));
            trennzeichen(out);
            out.print(defaultFormat.format(ergebnisse.mittlereOberflächengeschwindigkeit().to(METRE_PER_SECOND).getValue().doubleValue()));
            trennzeichen(out);
            out.print(defaultFormat.format(ergebnisse.verhältnisMittlereFließgeschwindigkeitZuMittlereOberflächengeschwindigkeit()));
            trennzeichen(out);
            out.print(ergebnisse.abflussspende()
                    .map(q -> defaultFormat.format(q.to(LITRE_PER_SECOND_PER_SQUARE_KILOMETRE).getValue().doubleValue()))
                    .orElse(""));
            trennzeichen(out);
            out.print(defaultFormat.format(ergebnisse.benetzterUmfang().to(METRE).getValue().doubleValue()));
            trennzeichen(out);
            out.print(defaultFormat.format(ergebnisse.hydraulischerRadius().to(METRE).getValue().doubleValue()));
            trennzeichen(out);
            out.print(defaultFormat.format(ergebnisse.maximaleTiefe().to(MetricPrefix.CENTI(METRE)).getValue().doubleValue()));
            trennzeichen(out);
            out.print(defaultFormat.format(ergebnisse.profilwertNachManningStrickler().to(METRE_POW_8_DIV_3).getValue().doubleValue()));
        }
        out.println();
    }


    /**
     * Builds headings of the form "<symbol> in <long unit>", with the unit text depending on the
     * reference height.
     */
    private static String spaltenüberschriftFürParameter(Parameter parameter, WasserstandBezugshuf6he wasserstandBezugshöhe) {
        return String.format("%s in %s", parameter.symbol(), fromParameter(parameter).einheitLang(wasserstandBezugshöhe));
    }

    private void trennzeichen(PrintStream out) {
        out.print(trennzeichen.zeichen());
    }

    /**
     * Each whitespace character, line breaks included, becomes one space, and each ";" becomes
     * "|"; for example "a;\nb" becomes "a| b".
     */
    private static String escapeForCSV(String s) {
        return s.replaceAll("\\s", " ")
                .replace("\n", " ")
                .replace("\r", " ")
                .replace("\t", " ")
                .replace(";", "|");
    }

    /**
     * A fixed offset rather than a regional zone, matching the "Zeitbezug MEZ" heading all year
     * round.
     */
    private static final DateTimeZone zeitzone = DateTimeZone.forOffsetHours(1);
    private static final DateTimeFormatter formatTag = DateTimeFormat.forPattern("dd.MM.yyyy");
    private static final DateTimeFormatter formatUhrzeit = DateTimeFormat.forPattern("HH:mm");

    /**
     * Produces day.month.four-digit-year, a space, and 24-hour hours:minutes.
     */
    private static String format(DateTime zeitpunkt) {
        return formatTag.print(zeitpunkt) + " " + formatUhrzeit.print(zeitpunkt);
    }

    /**
     * "#" patterns drop trailing zeros: this one prints at most one decimal place and the "#.###"
     * ones at most three, so 12.50 prints as 12.5.
     */
    private final DecimalFormat W_m_format_CM_Pegellatte = decimalFormatFor("#.#");
    private final DecimalFormat W_m_format_M_NHN = decimalFormatFor("#.###");
    private final DecimalFormat A_format = decimalFormatFor("#.###");
    private final DecimalFormat v_m_format = decimalFormatFor("#.###");
    private final DecimalFormat b_format = decimalFormatFor("#.###");
    private final DecimalFormat defaultFormat = decimalFormatFor("#.###");
}
