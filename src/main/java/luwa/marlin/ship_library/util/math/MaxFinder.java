package luwa.marlin.ship_library.util.math;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import luwa.marlin.ship_library.model.value.TimestampedValue;

/**
 * Sucht das Maximum samt aller gleich großen Werte; null und Lücken werden übersprungen.
 */
public class MaxFinder<T extends TimestampedValue> {

    private final Comparator<T> comparator;
    private final List<T> maxima = new ArrayList<>();

    public MaxFinder() {
        this(TimestampedValue::compareTo);
    }

    public MaxFinder(Comparator<T> comparator) {
        this.comparator = comparator;
    }

    public MaxFinder(Stream<? extends T> values) {
        this();
        values.forEach(this::add);
    }

    public void add(T value) {
        if (value == null || value.istLücke()) {
            return;
        }
        if (!maxima.isEmpty()) {
            int vergleich = comparator.compare(value, maxima.get(0));
            if (vergleich < 0) {
                return;
            }
            if (vergleich > 0) {
                maxima.clear();
            }
        }
        maxima.add(value);
    }

    public void add(MaxFinder<? extends T> other) {
        addAll(other.maxima);
    }

    public void addAll(Collection<? extends T> values) {
        values.forEach(this::add);
    }

    /**
     * Das erste Maximum, leer ohne Werte.
     */
    public Optional<T> max() {
        return maxima.isEmpty() ? Optional.empty() : Optional.of(maxima.get(0));
    }

    /**
     * Alle Werte gleich dem Maximum in Einfügereihenfolge, eventuell leer.
     */
    public List<T> maxima() {
        return new ArrayList<>(maxima);
    }
}
