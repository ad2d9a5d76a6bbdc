package luwa.marlin.ship_library.model.value;

import org.joda.time.DateTime;

/**
 * Ein Wasserstand W und ein Abfluss Q zum selben Zeitpunkt; beide dürfen fehlen (null).
 */
public class WQPaar {

    private final TimestampedValue W;
    private final TimestampedValue Q;

    public WQPaar(TimestampedValue W, TimestampedValue Q) {
        this.W = W;
        this.Q = Q;
    }

    public TimestampedValue W() {
        return W;
    }

    public TimestampedValue Q() {
        return Q;
    }

    /**
     * Zeitpunkt des Paares: der von Q, falls vorhanden, sonst der von W, sonst null.
     */
    public DateTime timestamp() {
        if (Q != null) {
            return Q.timestamp();
        }
        return W == null ? null : W.timestamp();
    }
}
