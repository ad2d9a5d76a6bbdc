/*
 * Describes the two measured quantities, water level and discharge, and everything that differs
 * between them. That covers display names, symbol and unit, how a value is rendered as text,
 * whether a raw number is rounded, and the names of the tables and views for raw, aggregated,
 * redundant, checked, manual and temporary series. Each constant overrides every abstract method,
 * so callers choose the quantity once and ask it for what they need. Both formatters return an
 * empty string for null or a gap.
 */
package luwa.marlin.ship_library.model;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import luwa.marlin.ship_library.model.value.Value;
import luwa.marlin.ship_library.util.Format;

public enum Parameter {

    w("Wasserstand", "Wasserstände", "Wasserstandsdaten", "W", "cm") {
        @Override
        public String formatValue(Value value) {
            // Water levels show as whole numbers, rounded half up: 123.5 gives 124 and 123.4 gives
            // 123.
            if ((null != value) && !value.istLücke()) return String.valueOf(Math.round(value.wert()));
            return "";
        }
        @Override
        public String formatValuePadded(Value value) {
            // Whole numbers need no decimal alignment, so the padded form equals the plain one.
            return formatValue(value);
        }
        @Override
        public double maybeRound(double value) {
            // Rounds to the nearest whole number, in line with what formatValue shows.
            return Math.round(value);
        }

        @Override
        public String valueColumnName() {
            return "w";
        }
        @Override
        public String key() {
            return "w";
        }
        @Override
        public String table() {
            return "w";
        }
        @Override
        public String table_stundenmittel() {
            return "v_w_stundenmittel";
        }
        @Override
        public String table_tagesmittel() {
            return "v_w_tagesmittel";
        }
        @Override
        public String table_max() {
            return "w_max";
        }
        @Override
        public String table_max_view() {
            return "v_w_tagesmaxima";
        }
        @Override
        public String table_scheitel() {
            return "w_scheitel";
        }
        @Override
        public String table_haupt() {
            return "w_haupt";
        }
        @Override
        public String table_redundanz() {
            // The names follow no single pattern across constants (here w_redundanzsystem, for
            // discharge q_redundanz). Each name must be taken from its method rather than built
            // from the key.
            return "w_redundanzsystem";
        }
        @Override
        public String table_tagesmittel_redundanz() {
            return "v_w_tagesmittel_redundanz";
        }
        @Override
        public String table_max_redundanz() {
            return "w_max_redundanz";
        }
        @Override
        public String table_pruefung() {
            return "w_pruefung";
        }
        @Override
        public String table_updates() {
            return "w_updates";
        }
        @Override
        public String table_hand() {
            return "w_hand_haupt";
        }
        @Override
        public String table_system() {
            return "w_system_haupt";
        }
        @Override
        public String table_hand_redundanz() {
            return "w_hand_redundanz";
        }
        @Override
        public String table_system_redundanz() {
            return "w_system_redundanz";
        }
        @Override
        public String table_temp() {
            return "w_temp_reihen";
        }
        @Override
        public String table_temp_definition() {
            return "w_temp_reihen_definition";
        }
        @Override
        public String updates_reihe() {
            return "w";
        }
    },
    q("Abfluss", "Abflüsse", "Abflussdaten", "Q", "m³/s") {
        private static final String figureSpace = "\u2007\u2007"; // das Unicode-Zeichen verwendet Font-abhängig die Breite einer Ziffer.
        // Takes the place of the comma when a formatted value has no decimal part.
        private static final String commaSpace = " ";
        @Override
        public String formatValue(Value value) {
            if ((null != value) && !value.istLücke()) {
                // BigDecimal.valueOf uses the double's shortest decimal text. MathContext(3) then
                // rounds to three significant digits, half up, so 0.012345 becomes 0.0123.
                BigDecimal bd = BigDecimal.valueOf(value.wert());
                bd = bd.round(new MathContext(3));
                // The branch is chosen on the rounded value: 9.996 rounds to 10.0 and is shown as
                // 10,0, not 10,00.
                if (bd.doubleValue() < 1) {
                    // Below 1 three decimals are printed, so 0.0123 gives 0,012 and 0.456 gives
                    // 0,456.
                    return new DecimalFormat("0.000").format(bd).replace('.', ',');
                } else if (bd.doubleValue() < 10) {
                    // Between 1 and 10 two decimals remain (4.56 gives 4,56); between 10 and 100
                    // one does (45.6 gives 45,6).
                    return new DecimalFormat("#.00").format(bd).replace('.', ',');
                } else if (bd.doubleValue() < 100) {
                    return new DecimalFormat("##.0").format(bd).replace('.', ',');
                }
                // From 100 up, the three significant digits are all integer digits. 1234.0 rounds
                // to 1.23E+3, and toPlainString prints 1230, so no comma appears.
                return bd.toPlainString().replace('.', ',');
            }
            return "";
        }
        @Override
        public String formatValuePadded(Value value) {
            // Right padding aligns values on the comma. A value with a comma gets one figure-space
            // unit per missing decimal place up to three, so 4,56 gets one unit. A value without a
            // comma, including the empty gap text, gets the comma space plus three units, so 1230
            // ends up the same width as 1230,000 would.
            String formatted = formatValue(value);
            String rightPad = commaSpace + Format.repeat(figureSpace, 3);
            int indexOfComma = formatted.indexOf(",");
            if (indexOfComma >= 0) {
                rightPad = Format.repeat(figureSpace, 3 - (formatted.length() - indexOfComma - 1));
            }
            return formatted + rightPad;
        }
        @Override
        public double maybeRound(double value) {
            // Discharge is passed through unchanged; its precision is decided only when
            // formatting.
            return value;
        }

        @Override
        public String valueColumnName() {
            return "q";
        }
        @Override
        public String key() {
            return "q";
        }
        @Override
        public String table() {
            return "q";
        }
        @Override
        public String table_stundenmittel() {
            return "v_q_stundenmittel";
        }
        @Override
        public String table_tagesmittel() {
            return "v_q_tagesmittel";
        }
        @Override
        public String table_max() {
            return "q_max";
        }
        @Override
        public String table_max_view() {
            return "v_q_tagesmaxima";
        }
        @Override
        public String table_scheitel() {
            return "q_scheitel";
        }
        @Override
        public String table_haupt() {
            return "q_haupt";
        }
        @Override
        public String table_redundanz() {
            return "q_redundanz";
        }
        @Override
        public String table_tagesmittel_redundanz() {
            return "v_q_tagesmittel_redundanz";
        }
        @Override
        public String table_max_redundanz() {
            return "q_max_redundanz";
        }
        @Override
        public String table_pruefung() {
            return "q_pruefung";
        }
        @Override
        public String table_updates() {
            return "q_updates";
        }
        @Override
        public String table_hand() {
            return "q_hand_haupt";
        }
        @Override
        public String table_system() {
            return "q_system_haupt";
        }
        @Override
        public String table_hand_redundanz() {
            return "q_hand_redundanz";
        }
        @Override
        public String table_system_redundanz() {
            return "q_system_redundanz";
        }
        @Override
        public String table_temp() {
            return "q_temp_reihen";
        }
        @Override
        public String table_temp_definition() {
            return "q_temp_reihen_definition";
        }
        @Override
        public String updates_reihe() {
            return "q";
        }
    };
    /**
     * Uses German symbols, so it prints at most three fraction digits with a comma as the
     * separator.
     */
    private final static DecimalFormat decimalFormat = decimalFormatFor("#.###");
    private final String nameSingular;
    private final String namePlural;
    private final String nameData;
    private final String symbol;
    private final String unit;
    protected final static DecimalFormat germanFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);

    Parameter(String nameSingular, String namePlural, String nameData, String symbol, String unit) {
        this.nameSingular = nameSingular;
        this.namePlural = namePlural;
        this.nameData = nameData;
        this.symbol = symbol;
        this.unit = unit;
    }

    public String nameSingular() {
        return nameSingular;
    }

    public String namePlural() {
        return namePlural;
    }

    public String nameData() {
        return nameData;
    }

    public String symbol() {
        return symbol;
    }

    public String unit() {
        return unit;
    }

    public abstract String formatValue(Value value);
    public abstract String formatValuePadded(Value value);

    public abstract double maybeRound(double value);

    public abstract String valueColumnName();
    public abstract String key();
    public abstract String table();
    public abstract String table_stundenmittel();
    public abstract String table_tagesmittel();
    public abstract String table_max();
    public abstract String table_max_view();
    public abstract String table_scheitel();
    public abstract String table_haupt();
    public abstract String table_redundanz();
    public abstract String table_tagesmittel_redundanz();
    public abstract String table_max_redundanz();
    public abstract String table_pruefung();
    public abstract String table_updates();
    public abstract String table_hand();
    public abstract String table_system();
    public abstract String table_hand_redundanz();
    public abstract String table_system_redundanz();
    public abstract String table_temp();
    public abstract String table_temp_definition();
    public abstract String updates_reihe();

    /**
     * The cast is needed because getInstance is declared to return NumberFormat. applyPattern then
     * replaces the locale's default pattern while the German symbols stay in place.
     */
    private static DecimalFormat decimalFormatFor(String pattern) {
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.GERMANY);
        format.applyPattern(pattern);
        return format;
    }

}
