/*
 * Value chart for a single Year: the constructor passes all settings on to Wertegrafik, and
 * interval() returns that year's interval as the time span for the base class.
 */
package luwa.marlin.ship_library.view.pdf;

import java.awt.Color;
import java.util.Optional;

import luwa.marlin.ship_library.model.Aufluf6sung;
import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.model.year.Year;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;

import org.joda.time.Interval;

public class Jahresgrafik extends Wertegrafik {
    private final Year year;

    public Jahresgrafik(long messstellenNummer, Parameter parameter, Year year, DatenRepository datenRepository, Color color, Aufluf6sung auflösung, Optional<Integer> wMin, Optional<Integer> wMax, WasserstandBezugshuf6he wasserstandBezugshöhe) {
        // The sixth argument is true here, as in Zeitgrafik, while Monatsgrafik passes false; the
        // value limits wMin and wMax are passed through unchanged.
        super(messstellenNummer, parameter, datenRepository, color, auflösung, true, wMin, wMax, wasserstandBezugshöhe);
        this.year = year;
    }

    @Override
    public String name() {
        return "Jahresgrafik";
    }

    @Override
    protected Interval interval() {
        return year.interval();
    }
}
