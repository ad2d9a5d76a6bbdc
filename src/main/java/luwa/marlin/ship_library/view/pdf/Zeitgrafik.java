/*
 * Value chart over any Interval given by the caller. The resolution is chosen from the interval's
 * length instead of being passed in, and interval() returns the stored interval unchanged.
 */
package luwa.marlin.ship_library.view.pdf;

import java.awt.Color;
import java.util.Optional;

import luwa.marlin.ship_library.model.Aufluf6sung;
import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;

import org.joda.time.Interval;
import org.joda.time.Years;

public class Zeitgrafik extends Wertegrafik {

    private final Interval interval;

    public Zeitgrafik(long messstellenNummer, Parameter parameter, Interval interval, DatenRepository datenRepository, Color color, Optional<Integer> wMin, Optional<Integer> wMax, WasserstandBezugshuf6he wasserstandBezugshöhe) {
        super(messstellenNummer, parameter, datenRepository, color, auflösungFür(interval), true, wMin, wMax, wasserstandBezugshöhe);
        this.interval = interval;
    }

    /**
     * Years.yearsIn counts only whole years. For example, January to June counts as 0 years and
     * gives 15-minute means, while any span of at least a full year gives daily means.
     */
    private static Aufluf6sung auflösungFür(Interval interval) {
        if (Years.yearsIn(interval).getYears() < 1)
            return Aufluf6sung.stunden15MinutenMittel;
        return Aufluf6sung.tagesmittel;
    }

    @Override
    protected Interval interval() {
        return interval;
    }

    @Override
    public String name() {
        return "Zeitgrafik";
    }
}
