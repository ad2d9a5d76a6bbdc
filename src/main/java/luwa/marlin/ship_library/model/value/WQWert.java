package luwa.marlin.ship_library.model.value;

import static javax.measure.MetricPrefix.CENTI;
import static tech.units.indriya.unit.Units.METRE;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

import luwa.marlin.ship_library.model.units.Abfluss;
import luwa.marlin.ship_library.model.units.Units;

import org.joda.time.DateTime;

/**
 * Ein Wertepaar einer Abflusskurve: Wasserstand W in cm und Abfluss Q in m³/s.
 */
public class WQWert {

    private final Value W;
    private final Value Q;

    public WQWert(Quantity<Length> W, Quantity<Abfluss> Q) {
        this.W = new TimestampedValue((DateTime) null, W.to(CENTI(METRE)).getValue().doubleValue());
        this.Q = new TimestampedValue((DateTime) null, Q.to(Units.CUBIC_METRE_PER_SECOND).getValue().doubleValue());
    }

    /**
     * Wasserstand in cm.
     */
    public Value W() {
        return W;
    }

    /**
     * Abfluss in m³/s.
     */
    public Value Q() {
        return Q;
    }
}
