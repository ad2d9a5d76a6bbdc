/*
 * Builds one entry per month of a time range from daily maxima. For each month except the current
 * one, it takes that month's highest daily value when the month's data is complete. Otherwise it
 * adds an entry carrying only the month's start instant, so each past month keeps its place in the
 * list.
 */
package luwa.marlin.ship_library.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.SortedMap;

import luwa.marlin.ship_library.model.value.Tageshuf6chstwert;
import luwa.marlin.ship_library.model.year.YearMonth;

import org.joda.time.Interval;

public class Monatshuf6chstwerte {

    private final Tageshuf6chstwerte tageshöchstwerte;
    private final Interval zeitbereich;

    public Monatshuf6chstwerte(Tageshuf6chstwerte tageshöchstwerte, Interval zeitbereich) {
        this.tageshöchstwerte = tageshöchstwerte;
        this.zeitbereich = zeitbereich;
    }

    public List<Tageshuf6chstwert> werte() {
        List<Tageshuf6chstwert> monatshöchstwerte = new ArrayList<>();
        SortedMap<YearMonth, Optional<Tageshuf6chstwert>> höchstwerteNachMonat = tageshöchstwerte.monatshöchstwerte();
        for (YearMonth monat : YearMonth.monateIn(zeitbereich)) {
            // The current month is left out entirely: no value and no placeholder.
            if (monat.istAktuellerMonat()) continue;
            // Both conditions must hold; a complete month with no maximum also falls through to
            // the placeholder.
            if (tageshöchstwerte.werte().monatVollständig(monat) && höchstwerteNachMonat.get(monat).isPresent()) {
                monatshöchstwerte.add(höchstwerteNachMonat.get(monat).get());
                continue;
            }
            monatshöchstwerte.add(new Tageshuf6chstwert(monat.interval().getStart()));
        }
        return monatshöchstwerte;
    }
}
