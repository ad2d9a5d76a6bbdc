/*
 * Reuses Liste's table layout for a named additional series. The product is fixed to
 * weitereGanglinie with chaining off, and values come from the repository's weitereGanglinie
 * lookup for ganglinienName. Validation is a uniform state built with true, and the first header
 * cell shows the series name instead of the product description.
 */
package luwa.marlin.ship_library.view.text;

import java.util.List;

import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.model.datenprufcfung.EinheitlicherPrufcfungszustand;
import luwa.marlin.ship_library.model.datenprufcfung.GeprufcfteZeitbereiche;
import luwa.marlin.ship_library.model.value.NHNTransformationOfTimestampedValues;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.view.text.helpers.Listenprodukt;
import luwa.marlin.ship_library.view.text.helpers.Trennzeichen;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;

import org.joda.time.Interval;

public class WeitereGanglinie extends Liste {

    private final String ganglinienName;
    /**
     * Kept here because the superclass field is private; werte needs it to build the NHN
     * transformation.
     */
    private final WasserstandBezugshuf6he wasserstandBezugshöhe;

    public WeitereGanglinie(DatenRepository source,
                            List<Long> messstellenNummern,
                            Interval zeitbereich,
                            Parameter parameter,
                            long benutzerId,
                            String ganglinienName,
                            Trennzeichen trennzeichen,
                            WasserstandBezugshuf6he wasserstandBezugshöhe) {
        super(source, messstellenNummern, zeitbereich, parameter, benutzerId, Listenprodukt.weitereGanglinie, false, trennzeichen, wasserstandBezugshöhe);
        this.ganglinienName = ganglinienName;
        this.wasserstandBezugshöhe = wasserstandBezugshöhe;
    }

    @Override
    GeprufcfteZeitbereiche ladeGeprüfteZeitbereiche(long messstellenNummer) {
        // Replaces the repository lookup with EinheitlicherPrufcfungszustand(true), so no
        // validated ranges are loaded for these series.
        return new EinheitlicherPrufcfungszustand(true);
    }

    @Override
    List<? extends TimestampedValue> werte(long messstellenNummer) throws Exception {
        NHNTransformationOfTimestampedValues transformation = NHNTransformationOfTimestampedValues.buildNHNTransform(messstellenNummer, source(), wasserstandBezugshöhe);
        // Reads the superclass's repository, parameter and period through its accessors; the
        // chaining flag and the product are not passed to this lookup.
        return source().weitereGanglinie(messstellenNummer, parameter(), ganglinienName, zeitraum(), transformation);
    }

    @Override
    String resolution(Listenprodukt listenprodukt) {
        return this.ganglinienName;
    }

}
