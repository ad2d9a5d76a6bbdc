/*
 * Keeps a running set of extreme values. add compares each non-gap value with the current first
 * entry under the given order: it drops worse values, clears the list on a strictly better one and
 * appends ties. extrema therefore holds only values that rank equal to the best one seen, in
 * insertion order.
 */
package luwa.marlin.ship_library.util.math;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import luwa.marlin.ship_library.model.value.TimestampedValue;

/**
 * Sucht den Wert, den die Ordnung zuerst reiht, samt aller gleichrangigen Werte; null und Lücken werden übersprungen.
 */
abstract class Extremsuche<T extends TimestampedValue> {

    private final Comparator<T> ordnung;
    final List<T> extrema = new ArrayList<>();

    Extremsuche(Comparator<T> ordnung) {
        this.ordnung = ordnung;
    }

    public void add(T value) {
        if (value == null || value.istLücke()) {
            return;
        }
        if (!extrema.isEmpty()) {
            // Example with the reversed order MaxFinder passes: with extrema [5, 5], a new 7
            // compares below 0, clears the list and leaves [7]; a later 5 compares above 0 and is
            // dropped.
            int vergleich = ordnung.compare(value, extrema.get(0));
            if (vergleich > 0) {
                return;
            }
            if (vergleich < 0) {
                extrema.clear();
            }
        }
        extrema.add(value);
    }

    public void addAll(Collection<? extends T> values) {
        values.forEach(this::add);
    }

    Optional<T> erstes() {
        return extrema.isEmpty() ? Optional.empty() : Optional.of(extrema.get(0));
    }

    List<T> alle() {
        return new ArrayList<>(extrema);
    }
}
