/*
 * Treats two values as equal when WertFormatierer renders them to the same significant-digit
 * string for the given kind (discharge or water level); otherwise it falls back to the values'
 * natural order.
 */
package luwa.marlin.ship_library.model;

import java.util.Comparator;

import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.view.pdf.helpers.WertFormatierer;

/**
 * Werte, die auf der Jahrbuchseite gleich dargestellt werden, gelten als gleich.
 */
public class VergleichNachDarstellungAufDerJahrbuchseite<T extends TimestampedValue> implements Comparator<T> {

    private final WertFormatierer formatierteWerte = new WertFormatierer("");
    private final AbflussOderWasserstand abflussOderWasserstand;


    public VergleichNachDarstellungAufDerJahrbuchseite(AbflussOderWasserstand abflussOderWasserstand) {
        this.abflussOderWasserstand = abflussOderWasserstand;
    }

    @Override
    public int compare(T x, T y) {
        String wert1 = formatierteWerte.nurSignifikanteStellen(x.wert(), abflussOderWasserstand);
        String wert2 = formatierteWerte.nurSignifikanteStellen(y.wert(), abflussOderWasserstand);
        // Equal strings give 0 even when the raw numbers differ, so ties follow what is printed on
        // the yearbook page.
        if (wert1.equals(wert2)) {
            return 0;
        }
        return x.compareTo(y);
    }
}
