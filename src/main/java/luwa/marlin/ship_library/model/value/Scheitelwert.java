package luwa.marlin.ship_library.model.value;

import java.util.Optional;

import org.joda.time.DateTime;

/**
 * Hochwasserscheitel von W oder Q zum genauen Scheitelzeitpunkt.
 */
public class Scheitelwert extends TimestampedValue {

    public Scheitelwert(DateTime timestamp, double wert) {
        super(timestamp, wert);
    }

    /**
     * Ein leeres Optional ergibt eine Lücke.
     */
    public Scheitelwert(DateTime timestamp, Optional<Double> wert) {
        super(timestamp, alsZahl(wert));
    }

    @Override
    Scheitelwert mitWert(Optional<Double> wert) {
        return new Scheitelwert(timestamp, wert);
    }
}
