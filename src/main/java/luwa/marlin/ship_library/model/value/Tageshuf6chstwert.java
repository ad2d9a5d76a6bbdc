package luwa.marlin.ship_library.model.value;

import java.util.Optional;

import org.joda.time.DateTime;

/**
 * Tageshöchstwert von W oder Q; der Zeitpunkt ist der Eintrittszeitpunkt des Maximums.
 */
public class Tageshuf6chstwert extends TimestampedValue {

    /**
     * Erzeugt eine Lücke.
     */
    public Tageshuf6chstwert(DateTime timestamp) {
        super(timestamp);
    }

    public Tageshuf6chstwert(DateTime timestamp, double wert) {
        super(timestamp, wert);
    }

    /**
     * Ein leeres Optional oder null ergibt eine Lücke.
     */
    public Tageshuf6chstwert(DateTime timestamp, Optional<Double> wert) {
        super(timestamp, alsZahl(wert));
    }

    @Override
    Tageshuf6chstwert mitWert(Optional<Double> wert) {
        return new Tageshuf6chstwert(timestamp, wert);
    }
}
