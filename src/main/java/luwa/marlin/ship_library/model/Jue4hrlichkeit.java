/*
 * Wraps a return-period number and turns it into a threshold label for display.
 */
package luwa.marlin.ship_library.model;

public class Jue4hrlichkeit {

    private final double jährlich;

    public Jue4hrlichkeit(double jährlich) {
        this.jährlich = jährlich;
    }

    public double jährlich() {
        return jährlich;
    }

    /**
     * Thresholds are checked from highest to lowest and the first one reached wins, so 75 gives
     * ">= 50 jährlich" and 1.5 gives "< 2 jährlich". NaN fails every comparison and also ends with
     * "< 2 jährlich".
     */
    public String text() {
        if (jährlich >= 200) {
            return ">= 200 jährlich";
        }
        if (jährlich >= 100) {
            return ">= 100 jährlich";
        }
        if (jährlich >= 50) {
            return ">= 50 jährlich";
        }
        if (jährlich >= 20) {
            return ">= 20 jährlich";
        }
        if (jährlich >= 10) {
            return ">= 10 jährlich";
        }
        if (jährlich >= 5) {
            return ">= 5 jährlich";
        }
        if (jährlich >= 2) {
            return ">= 2 jährlich";
        }
        return "< 2 jährlich";
    }
}
