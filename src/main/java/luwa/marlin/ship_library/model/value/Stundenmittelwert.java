/*
 * Represents hourly means as a TimestampedValue. mitWert keeps the timestamp and passes the new
 * Optional value through alsZahl to the double constructor.
 */
package luwa.marlin.ship_library.model.value;

import java.util.Optional;

import org.joda.time.DateTime;

/**
 * Stundenmittelwert von W oder Q.
 */
public class Stundenmittelwert extends TimestampedValue {

    public Stundenmittelwert(DateTime timestamp, double wert) {
        super(timestamp, wert);
    }

    @Override
    Stundenmittelwert mitWert(Optional<Double> wert) {
        return new Stundenmittelwert(timestamp, alsZahl(wert));
    }
}
