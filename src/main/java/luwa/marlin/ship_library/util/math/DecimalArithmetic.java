package luwa.marlin.ship_library.util.math;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Hilfsfunktionen für das Runden von Dezimalzahlen.
 */
public final class DecimalArithmetic {

    private DecimalArithmetic() {
    }

    /**
     * Rundet zuerst auf die angenommene Genauigkeit (Nachkommastellen), um Darstellungsfehler des double zu entfernen,
     * dann kaufmännisch auf scale Nachkommastellen.
     */
    public static BigDecimal RoundWithAssumedPrecision(double value, int assumedPrecision, int scale) {
        return BigDecimal.valueOf(value)
                .setScale(assumedPrecision, RoundingMode.HALF_UP)
                .setScale(scale, RoundingMode.HALF_UP);
    }
}
