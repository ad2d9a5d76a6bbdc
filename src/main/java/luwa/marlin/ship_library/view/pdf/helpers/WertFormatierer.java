/*
 * Turns discharge (Q) and water-level (W) values and their timestamps into display strings with a
 * decimal comma, and writes a configurable placeholder where a value is absent. Three settings
 * fixed at construction drive the work: the placeholder, the reference height that picks W's unit
 * and precision, and a flag that decides whether a timestamped entry's value is read strictly or
 * as an optional. The Optional-based entry points lead into nurSignifikanteStellen, which
 * dispatches to the private Q and W formatters. The FormatierungsErgebnis overloads wrap that path
 * and turn an UnzureichendeDatenlage into the placeholder plus an error record. The date, day and
 * year helpers append " +" when mehrfach() is true.
 */
package luwa.marlin.ship_library.view.pdf.helpers;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.util.Optional;

import luwa.marlin.ship_library.model.AbflussOderWasserstand;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.util.Format;
import luwa.marlin.ship_library.util.OptionalMitMarkierung;
import luwa.marlin.ship_library.util.UnzureichendeDatenlage;
import luwa.marlin.ship_library.util.math.DecimalArithmetic;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;

import org.joda.time.DateTime;

public class WertFormatierer {
    
    /**
     * Returned for every absent value, and for an UnzureichendeDatenlage caught in the
     * FormatierungsErgebnis overloads.
     */
    private final String zeichenFuerFehlendeWerte;
    /**
     * Used by every overload that takes no explicit reference height, including
     * wasserstandMitInMillimetern, mitEinheitNoPadding and nurSignifikanteStellenNoPadding.
     */
    private final WasserstandBezugshuf6he wasserstandBezugshöhe;
    /**
     * When true, the value is taken with TimestampedValue::wert; when false, with the optional
     * vielleichtWert, so an empty result becomes the placeholder.
     */
    private final boolean lückeFormatierenIstFehler;

    /**
     * Defaults are the placeholder "-", CentimeterÜberAktuellemPegelnullpunkt and the strict flag
     * set.
     */
    public WertFormatierer() {
        this("-");
    }

    public WertFormatierer(String zeichenFuerFehlendeWerte) {
        this(zeichenFuerFehlendeWerte, WasserstandBezugshuf6he.CentimeterÜberAktuellemPegelnullpunkt, true);
    }
    
    public WertFormatierer(String zeichenFuerFehlendeWerte, boolean lückeFormatierenIstFehler) {
        this(zeichenFuerFehlendeWerte, WasserstandBezugshuf6he.CentimeterÜberAktuellemPegelnullpunkt, lückeFormatierenIstFehler);
    }

    public WertFormatierer(String zeichenFuerFehlendeWerte, WasserstandBezugshuf6he wasserstandBezugshöhe, boolean lückeFormatierenIstFehler){
        this.zeichenFuerFehlendeWerte = zeichenFuerFehlendeWerte;
        this.wasserstandBezugshöhe = wasserstandBezugshöhe;
        this.lückeFormatierenIstFehler = lückeFormatierenIstFehler;
    }

    public String nurSignifikanteStellenVonTimeStampedValue(Optional<? extends TimestampedValue> wert,
                                                                     AbflussOderWasserstand QoderW) {
        return nurSignifikanteStellenVonTimeStampedValue(wert, QoderW, this.wasserstandBezugshöhe);
    }

    public String nurSignifikanteStellenVonTimeStampedValue(Optional<? extends TimestampedValue> wert,
                                                                     AbflussOderWasserstand QoderW,
                                                                     WasserstandBezugshuf6he wasserstandBezugshöhe){
        // With the flag set, wert is mapped directly, so whatever wert does on a gap reaches the
        // caller; the FormatierungsErgebnis overloads catch UnzureichendeDatenlage from this path.
        if (lückeFormatierenIstFehler) {
            return nurSignifikanteStellen(wert.flatMap(TimestampedValue::toOptional).map(TimestampedValue::wert), QoderW, wasserstandBezugshöhe);
        } else {
            // flatMap over vielleichtWert: an empty optional falls through to the placeholder
            // branch of nurSignifikanteStellen.
            return nurSignifikanteStellen(wert.flatMap(TimestampedValue::toOptional).flatMap(TimestampedValue::vielleichtWert), QoderW, wasserstandBezugshöhe);
        }
    }

    public FormatierungsErgebnis nurSignifikanteStellenVonTimeStampedValue(Optional<? extends TimestampedValue> wert,
                                                                           AbflussOderWasserstand QoderW,
                                                                           FehlerInformation fehlerInformation) {
        return nurSignifikanteStellenVonTimeStampedValue(wert, QoderW, wasserstandBezugshöhe, fehlerInformation);
    }

    public FormatierungsErgebnis nurSignifikanteStellenVonTimeStampedValue(Optional<? extends TimestampedValue> wert,
                                                                           AbflussOderWasserstand QoderW,
                                                                           WasserstandBezugshuf6he wasserstandBezugshöhe,
                                                                           FehlerInformation fehlerInformation) {
        // Only UnzureichendeDatenlage is caught here; any other exception still propagates.
        try {
            return new FormatierungsErgebnis(nurSignifikanteStellenVonTimeStampedValue(wert, QoderW, wasserstandBezugshöhe));
        } catch (UnzureichendeDatenlage unzureichendeDatenlage) {
            // On failure the text is the placeholder, and the error carries the given
            // FehlerInformation and the entry's timestamp if it has one.
            return new FormatierungsErgebnis(zeichenFuerFehlendeWerte,
                    Optional.of(new FehlenderWertFehler(fehlerInformation, wert.flatMap(TimestampedValue::zeitpunkt))));
        }
    }

    public String nurSignifikanteStellen(Optional<Double> wert,
                                         AbflussOderWasserstand QoderW) {
        return nurSignifikanteStellen(wert, QoderW, this.wasserstandBezugshöhe);
    }

    public String nurSignifikanteStellen(Optional<Double> wert,
                                         AbflussOderWasserstand QoderW,
                                         WasserstandBezugshuf6he wasserstandBezugshöhe) {
        if (wert.isPresent()) {
            switch (QoderW) {
                case Q:
                    // Q is padded on the right so that decimal places line up in a column; see
                    // formatValuePaddedQ.
                    return formatValuePaddedQ(wert.get());
                case W:
                    return formatValueW(wert.get(), wasserstandBezugshöhe);
                default:
                    // Reached only by an enum constant that has no case here.
                    throw new IllegalStateException("Missing case.");
            }
        } else {
            return zeichenFuerFehlendeWerte;
        }
    }

    public String nurSignifikanteStellenNoPadding(Optional<Double> wert,
                                                  AbflussOderWasserstand QoderW) {
        if (wert.isPresent()) {
            switch (QoderW) {
                case Q:
                    // Same dispatch as nurSignifikanteStellen, but Q is not padded and W always
                    // uses the instance's reference height.
                    return formatValueQ(wert.get());
                case W:
                    return formatValueW(wert.get(), this.wasserstandBezugshöhe);
                default:
                    throw new IllegalStateException("Missing case.");
            }
        } else {
            return zeichenFuerFehlendeWerte;
        }
    }

    /**
     * Gives W one decimal more than formatValueW: centimetres with one decimal, metres with three.
     * The "#.0" pattern drops a leading zero, so a value such as 0.5 shows as ",5". The "0.000"
     * pattern keeps the leading zero. Replacing '.' with ',' gives a decimal comma where the
     * default locale formats with a dot.
     */
    public String wasserstandMitInMillimetern(Double wert) {
        switch (wasserstandBezugshöhe) {
            case CentimeterÜberAktuellemPegelnullpunkt:
                return new DecimalFormat("#.0").format(DecimalArithmetic.RoundWithAssumedPrecision(wert, 6, 1)).replace('.', ',');
            case MeterÜberNHNnachHS170:
                return new DecimalFormat("0.000").format(DecimalArithmetic.RoundWithAssumedPrecision(wert, 8, 3)).replace('.', ',');
            default:
                throw new IllegalStateException("Unexpected value: " + wasserstandBezugshöhe);
        }
    }

    /**
     * The unit is appended even when the value is absent, so an empty Q yields "- m³/s" with the
     * default placeholder.
     */
    public String mitEinheitNoPadding(Optional<Double> wert,
                                      AbflussOderWasserstand QoderW) {
        switch (QoderW) {
            case Q:
                return nurSignifikanteStellenNoPadding(wert, QoderW) + " m³/s";
            case W:
                switch (wasserstandBezugshöhe) {
                    case CentimeterÜberAktuellemPegelnullpunkt:
                        return nurSignifikanteStellenNoPadding(wert, QoderW) + " cm";
                    case MeterÜberNHNnachHS170:
                        return nurSignifikanteStellenNoPadding(wert, QoderW) + " NHN+m (HS170)";
                    default:
                        throw new IllegalStateException("Unexpected value: " + wasserstandBezugshöhe);
                }
            default:
                throw new IllegalStateException("Unexpected value: " + QoderW);
        }
    }
    
    public String nurSignifikanteStellen(double wert,
                                         AbflussOderWasserstand QoderW) {
        return nurSignifikanteStellen(Optional.of(wert), QoderW);
    }


    /**
     * An absent value gives the plain placeholder without the " +" marker.
     */
    public String datumMitMehrfachMarkierung(OptionalMitMarkierung<? extends TimestampedValue> wertMitVielfachheit) {
        Optional<TimestampedValue> timestampedValue = wertMitVielfachheit.timestampedValue();
        String mehrfachMarkierung = wertMitVielfachheit.mehrfach() ? " +" : "";
        return timestampedValue.map(wert -> datum(wert.timestamp()) + mehrfachMarkierung).orElse(zeichenFürFehlendeWerte());
    }

    public String datum(OptionalMitMarkierung<? extends TimestampedValue> wertMitVielfachheit) {
        return wertMitVielfachheit
                .timestampedValue()
                .map(wert -> datum(wert.timestamp()))
                .orElse(zeichenFürFehlendeWerte());
    }

    public String datum(DateTime datum) {
        return Format.formatDay(datum);
    }
    
    /**
     * Unlike the date helpers, an absent year yields an empty string rather than the placeholder.
     */
    public String jahrMitMehrfachMarkierung(OptionalMitMarkierung<? extends TimestampedValue> wertMitVielfachheit) {
        Optional<Integer> jahrOptional = wertMitVielfachheit.jahr();
        String mehrfachMarkierung = wertMitVielfachheit.mehrfach() ? " +" : "";
        return jahrOptional
                .map(jahr -> jahr + mehrfachMarkierung)
                .orElse("");
    }

    public String tagDesMonatsMitMehrfachMarkierung(OptionalMitMarkierung<? extends TimestampedValue> wertMitVielfachheit) {
        Optional<Integer> tagOptional = wertMitVielfachheit.day();
        String mehrfachMarkierung = wertMitVielfachheit.mehrfach() ? " +" : "";
        // Day 5 with mehrfach() true becomes "5. +".
        return tagOptional
                .map(tag -> tag + "." + mehrfachMarkierung)
                .orElse("");
    }

    /**
     * Wraps a single value so that the OptionalMitMarkierung overload does the work.
     */
    public String tagDesMonats(TimestampedValue wertMitVielfachheit) {
        return tagDesMonats(new OptionalMitMarkierung<>(wertMitVielfachheit));
    }

    public String tagDesMonats(OptionalMitMarkierung<? extends TimestampedValue> wertMitVielfachheit) {
        return wertMitVielfachheit
                .day()
                .map(tag -> tag + ".")
                .orElse("");
    }

    public String uhrzeit(TimestampedValue wertMitVielfachheit) {
        return uhrzeit(new OptionalMitMarkierung<>(wertMitVielfachheit));
    }

    public String uhrzeit(OptionalMitMarkierung<? extends TimestampedValue> wertMitVielfachheit) {
        Optional<DateTime> zeitpunkt = wertMitVielfachheit.timestampedValue().map(TimestampedValue::timestamp);
        return zeitpunkt
                .map(Format::formatTime)
                .orElseGet(this::zeichenFürFehlendeWerte);
    }

    /**
     * Uses the same padded three-significant-digit format as Q in nurSignifikanteStellen.
     */
    public String nurSignifikanteStellenFürSpende(Optional<Double> wert) {
        return wert
                .map(this::formatValuePaddedQ)
                .orElseGet(this::zeichenFürFehlendeWerte);
    }

    public String zeichenFürFehlendeWerte() {
        return zeichenFuerFehlendeWerte;
    }
    
    /**
     * Q is rounded to three significant digits with MathContext(3), which rounds HALF_UP, so
     * 1234.5 becomes 1230.0. W in centimetres is rounded by Math.round to a whole number, so 123.5
     * becomes 124.0. W in metres goes through DecimalArithmetic with the same arguments as
     * formatValueW. Any other enum constant throws IllegalArgumentException.
     */
    public double gerundeterWert(double wert, AbflussOderWasserstand abflussOderWasserstand, WasserstandBezugshuf6he wasserstandBezugshöhe){
        switch (abflussOderWasserstand) {
            case Q:
                // new BigDecimal(double) takes the exact binary value, so rounding acts on that
                // value and not on the shortest decimal form.
                BigDecimal bd = new BigDecimal(wert);
                bd = bd.round(new MathContext(3));
                return bd.doubleValue();
            case W:
                switch (wasserstandBezugshöhe){
                    case CentimeterÜberAktuellemPegelnullpunkt:
                        return Math.round(wert);
                    case MeterÜberNHNnachHS170:
                        return DecimalArithmetic.RoundWithAssumedPrecision(wert, 8, 2).doubleValue();
                    default:
                        throw new IllegalArgumentException(wasserstandBezugshöhe.toString());
                }
            default:
                throw new IllegalArgumentException(abflussOderWasserstand.toString());
        }
    }

    /**
     * Rounds to three significant digits first, then picks the number of decimals from the rounded
     * size: 0.4567 gives "0,457", 4.567 gives "4,57", 45.67 gives "45,7" and 456.7 gives "457".
     * Because the branch tests the rounded value, 9.996 rounds to 10.0 and prints as "10,0". Below
     * 1 the fixed three decimals can cut digits, so 0.0123 becomes "0,012". Negative values always
     * take the first branch.
     */
    private String formatValueQ(double wert) {
        BigDecimal bd = new BigDecimal(wert);
        bd = bd.round(new MathContext(3));
        if (bd.doubleValue() < 1d) {
            return new DecimalFormat("0.000").format(bd).replace('.', ',');
        } else if (bd.doubleValue() < 10d) {
            return new DecimalFormat("#.00").format(bd).replace('.', ',');
        } else if (bd.doubleValue() < 100d) {
            return new DecimalFormat("##.0").format(bd).replace('.', ',');
        } else {
            // toPlainString avoids exponent notation: 12345 rounds to 1.23E+4 and prints as
            // "12300".
            return bd.toPlainString().replace('.', ',');
        }
    }

    /**
     * Padding units for formatValuePaddedQ: kommaLeerzeichen stands in for an absent comma,
     * figureSpace for each absent decimal digit.
     */
    private static final String figureSpace = "  ";
    private static final String kommaLeerzeichen = " ";
    
    /**
     * Pads the right side so each result fills three decimal positions. With a comma the repeat
     * count is 3 minus the digits after it: "4,57" gets 1, "0,457" gets 0 and "45,7" gets 2.
     * Without a comma (values of 100 and up) the pad is kommaLeerzeichen plus three figureSpace.
     */
    private String formatValuePaddedQ(double value) {
        String formatted = formatValueQ(value);
        String rightPad = kommaLeerzeichen + Format.repeat(figureSpace, 3);
        int indexOfComma = formatted.indexOf(",");
        if (indexOfComma>=0) {
            rightPad = Format.repeat(figureSpace, 3 - (formatted.length() - indexOfComma - 1));
        }
        return formatted + rightPad;
    }

    private String formatValueW(double value, WasserstandBezugshuf6he wasserstandBezugshöhe) {
        switch (wasserstandBezugshöhe) {
            case CentimeterÜberAktuellemPegelnullpunkt:
                // Math.round rounds halves up: 123.5 gives "124" and -0.5 gives "0".
                return String.valueOf(Math.round(value));
            case MeterÜberNHNnachHS170:
                // The "0.00" pattern always shows two decimals and a leading zero.
                return new DecimalFormat("0.00").format(DecimalArithmetic.RoundWithAssumedPrecision(value, 8, 2)).replace('.', ',');
            default:
                throw new IllegalArgumentException(wasserstandBezugshöhe.toString());
        }
    }
}
