package luwa.marlin.ship_library.model.value;

import java.time.ZonedDateTime;
import java.util.Optional;

import org.joda.time.DateTime;

/**
 * Tagesmittelwert von W oder Q; der Zeitpunkt ist der Tag.
 */
public class Tagesmittelwert extends TimestampedValue {

    public Tagesmittelwert(DateTime timestamp, double wert) {
        super(timestamp, wert);
    }

    /**
     * Ein leeres Optional ergibt eine Lücke.
     */
    public Tagesmittelwert(ZonedDateTime zeitpunkt, Optional<Double> wert) {
        super(zeitpunkt, alsZahl(wert));
    }

    @Override
    Tagesmittelwert mitWert(Optional<Double> wert) {
        return new Tagesmittelwert(timestamp, alsZahl(wert));
    }
}
