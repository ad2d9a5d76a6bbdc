/*
 * Compares values for ordering and ties: discharge (Q) values use their natural order, while water
 * levels are compared after rounding. The rounding keeps 3 decimals when the reference is
 * MeterÜberNHNnachHS170 and 1 decimal otherwise, so levels that round alike compare as equal.
 */
package luwa.marlin.ship_library.model;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Comparator;

import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;

/**
 * Vergleicht Wasserstände auf Millimeter gerundet; Abflüsse werden unverändert verglichen.
 */
public class VergleichMitMillimeterGenauigkeit<T extends TimestampedValue> implements Comparator<T> {

    private final WasserstandBezugshuf6he wasserstandBezugshöhe;
    private final AbflussOderWasserstand abflussOderWasserstand;

    public VergleichMitMillimeterGenauigkeit(WasserstandBezugshuf6he wasserstandBezugshöhe, AbflussOderWasserstand abflussOderWasserstand) {
        this.wasserstandBezugshöhe = wasserstandBezugshöhe;
        this.abflussOderWasserstand = abflussOderWasserstand;
    }

    @Override
    public int compare(T x, T y) {
        if (abflussOderWasserstand == AbflussOderWasserstand.Q) {
            return x.compareTo(y);
        }
        int precision = wasserstandBezugshöhe == WasserstandBezugshuf6he.MeterÜberNHNnachHS170 ? 3 : 1;
        // The value is rounded to 7 places first, then to the target scale, both HALF_UP. With 1
        // decimal, 0.04999999996 becomes 0.0500000 and then 0.1, whereas rounding it directly
        // would give 0.0.
        BigDecimal wert1 = BigDecimal.valueOf(x.wert()).setScale(7, RoundingMode.HALF_UP).setScale(precision, RoundingMode.HALF_UP);
        BigDecimal wert2 = BigDecimal.valueOf(y.wert()).setScale(7, RoundingMode.HALF_UP).setScale(precision, RoundingMode.HALF_UP);
        return wert1.compareTo(wert2);
    }

}
