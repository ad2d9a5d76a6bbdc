package luwa.marlin.ship_library.model;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Wertebereich {
    private final double min;
    private final double max;
    private final boolean istGültig;

    public Wertebereich(double min, double max, boolean istGültig) {
        this.min = min;
        this.max = max;
        this.istGültig = istGültig;
    }

    /** Schneidet die Nachkommastellen der Untergrenze ab (Rundung Richtung null). */
    public double GerundeteUntergrenze() {
        // Example: 3.7 becomes 3.0. A NaN or infinite bound makes the BigDecimal constructor throw
        // NumberFormatException.
        return new BigDecimal(min).setScale(0, RoundingMode.DOWN).doubleValue();
    }

    /** Rundet die Obergrenze auf eine ganze Zahl (Rundung von null weg). */
    public double GerundeteObergrenze() {
        // Example: 3.2 becomes 4.0, while an already whole 5.0 stays 5.0.
        return new BigDecimal(max).setScale(0, RoundingMode.UP).doubleValue();
    }

    public boolean istGültig() {
        return istGültig;
    }
}
