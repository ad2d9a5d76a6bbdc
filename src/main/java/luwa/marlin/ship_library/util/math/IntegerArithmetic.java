package luwa.marlin.ship_library.util.math;

import java.util.List;
import java.util.Optional;

/**
 * Hilfsfunktionen für ganze Zahlen.
 */
public final class IntegerArithmetic {

    private IntegerArithmetic() {
    }

    /**
     * Das Minimum, leer bei einer leeren Liste.
     */
    public static Optional<Integer> Minimum(List<Integer> values) {
        return values.stream().min(Integer::compare);
    }

    /**
     * Das Maximum, leer bei einer leeren Liste.
     */
    public static Optional<Integer> Maximum(List<Integer> values) {
        return values.stream().max(Integer::compare);
    }

    /**
     * Rundet auf das nächstkleinere Vielfache von 10 ab (57 → 50, -3 → -10).
     */
    public static int largestIntegerDivisibleBy10AndSmallerOrEqualTo(int value) {
        return Math.floorDiv(value, 10) * 10;
    }
}
