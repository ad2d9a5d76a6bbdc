/*
 * A GeprufcfteZeitbereiche with no ranges whose two enthalten checks ignore their argument and
 * return the fixed geprüft flag, so either everything or nothing counts as checked.
 */
package luwa.marlin.ship_library.model.datenprufcfung;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class EinheitlicherPrufcfungszustand extends GeprufcfteZeitbereiche {
    private final boolean geprüft;

    public EinheitlicherPrufcfungszustand(boolean geprüft) {
        super(new ArrayList<>());
        this.geprüft = geprüft;
    }

    @Override
    public boolean enthalten(Interval zeitbereich) {
        return this.geprüft;
    }

    @Override
    public boolean enthalten(DateTime zeitpunkt) {
        return this.geprüft;
    }
}
