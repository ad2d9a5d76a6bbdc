package luwa.marlin.ship_library.util.math;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import luwa.marlin.ship_library.model.value.TimestampedValue;

/**
 * Sucht das Minimum samt aller gleich großen Werte; null und Lücken werden übersprungen.
 */
public class MinFinder<T extends TimestampedValue> {

    private final Comparator<T> comparator;
    private final List<T> minima = new ArrayList<>();

    public MinFinder() {
        this(TimestampedValue::compareTo);
    }

    public MinFinder(Comparator<T> comparator) {
        this.comparator = comparator;
    }

    public MinFinder(Stream<? extends T> values) {
        this();
        values.forEach(this::add);
    }

    public void add(T value) {
        if (value == null || value.istLücke()) {
            return;
        }
        if (!minima.isEmpty()) {
            int vergleich = comparator.compare(value, minima.get(0));
            if (vergleich > 0) {
                return;
            }
            if (vergleich < 0) {
                minima.clear();
            }
        }
        minima.add(value);
    }

    public void addAll(Collection<? extends T> values) {
        values.forEach(this::add);
    }

    /**
     * Das erste Minimum, leer ohne Werte.
     */
    public Optional<T> min() {
        return minima.isEmpty() ? Optional.empty() : Optional.of(minima.get(0));
    }

    /**
     * Alle Werte gleich dem Minimum in Einfügereihenfolge, eventuell leer.
     */
    public List<T> minima() {
        return new ArrayList<>(minima);
    }
}
