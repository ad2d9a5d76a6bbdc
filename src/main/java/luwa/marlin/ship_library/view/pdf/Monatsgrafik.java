/*
 * Value chart for one YearMonth. It hands Wertegrafik the month's interval and fixed settings
 * instead of taking value limits or a height reference from the caller.
 */
package luwa.marlin.ship_library.view.pdf;

import java.awt.Color;
import java.util.Optional;

import luwa.marlin.ship_library.model.Aufluf6sung;
import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.model.year.YearMonth;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;

import org.joda.time.Interval;

public class Monatsgrafik extends Wertegrafik {

    private final YearMonth month;

    public Monatsgrafik(long messstellenNummer, Parameter parameter, YearMonth month, DatenRepository datenRepository, Color color, Aufluf6sung auflösung) {
        // This constructor fixes three settings: no wMin or wMax limits, false as the sixth
        // argument, and heights in centimetres over the current gauge zero.
        super(messstellenNummer, parameter, datenRepository, color, auflösung, false, Optional.empty(), Optional.empty(), WasserstandBezugshuf6he.CentimeterÜberAktuellemPegelnullpunkt);
        this.month = month;
    }

    @Override
    public String name() {
        return "Monatsgrafik";
    }

    @Override
    protected Interval interval() {
        return month.interval();
    }
}
