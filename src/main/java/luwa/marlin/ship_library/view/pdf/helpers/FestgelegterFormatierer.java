/*
 * Formatter bound to one fixed AbflussOderWasserstand, so callers of
 * nurSignifikanteStellenVonTimeStampedValue need not pass it each time. Both overloads forward to
 * the inherited two-argument version with the stored value.
 */
package luwa.marlin.ship_library.view.pdf.helpers;

import java.util.Optional;

import luwa.marlin.ship_library.model.AbflussOderWasserstand;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;

public class FestgelegterFormatierer extends WertFormatierer {
    private final AbflussOderWasserstand abflussOderWasserstand;

    public FestgelegterFormatierer(
            final String zeichenFuerFehlendeWerte,
            final WasserstandBezugshuf6he wasserstandBezugshöhe,
            final AbflussOderWasserstand abflussOderWasserstand
    ) {
        // Defaults lückeFormatierenIstFehler to true.
        this(
            zeichenFuerFehlendeWerte,
            wasserstandBezugshöhe,
            abflussOderWasserstand,
            true);
    }

    public FestgelegterFormatierer(
            final String zeichenFuerFehlendeWerte,
            final WasserstandBezugshuf6he wasserstandBezugshöhe,
            final AbflussOderWasserstand abflussOderWasserstand,
            final boolean lückeFormatierenIstFehler
    ) {
        // The placeholder string, reference height and flag are passed to WertFormatierer; only
        // the measurement kind is kept here.
        super(zeichenFuerFehlendeWerte, wasserstandBezugshöhe, lückeFormatierenIstFehler);
        this.abflussOderWasserstand = abflussOderWasserstand;
    }

    public String nurSignifikanteStellenVonTimeStampedValue(
            final Optional<? extends TimestampedValue> wert
    ) {
        return nurSignifikanteStellenVonTimeStampedValue(
            wert,
            this.abflussOderWasserstand);
    }

    /**
     * Wraps the value with Optional.of, so a null value fails with a NullPointerException; pass an
     * empty Optional to the other overload instead.
     */
    public String nurSignifikanteStellenVonTimeStampedValue(
            final TimestampedValue wert
    ) {
        return nurSignifikanteStellenVonTimeStampedValue(
            Optional.of(wert),
            this.abflussOderWasserstand);
    }
}
