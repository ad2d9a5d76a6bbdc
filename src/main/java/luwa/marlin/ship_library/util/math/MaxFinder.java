package luwa.marlin.ship_library.util.math;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import luwa.marlin.ship_library.model.value.TimestampedValue;

/**
 * Sucht das Maximum samt aller gleich großen Werte; null und Lücken werden übersprungen.
 */
public class MaxFinder<T extends TimestampedValue> extends Extremsuche<T> {

    public MaxFinder() {
        this(TimestampedValue::compareTo);
    }

    public MaxFinder(Comparator<T> comparator) {
        super(comparator.reversed());
    }

    public MaxFinder(Stream<? extends T> values) {
        this();
        values.forEach(this::add);
    }

    public void add(MaxFinder<? extends T> other) {
        addAll(other.extrema);
    }

    /**
     * Das erste Maximum, leer ohne Werte.
     */
    public Optional<T> max() {
        return erstes();
    }

    /**
     * Alle Werte gleich dem Maximum in Einfügereihenfolge, eventuell leer.
     */
    public List<T> maxima() {
        return alle();
    }
}
