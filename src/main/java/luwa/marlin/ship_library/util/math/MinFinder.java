package luwa.marlin.ship_library.util.math;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import luwa.marlin.ship_library.model.value.TimestampedValue;

/**
 * Sucht das Minimum samt aller gleich großen Werte; null und Lücken werden übersprungen.
 */
public class MinFinder<T extends TimestampedValue> extends Extremsuche<T> {

    public MinFinder() {
        this(TimestampedValue::compareTo);
    }

    public MinFinder(Comparator<T> comparator) {
        super(comparator);
    }

    public MinFinder(Stream<? extends T> values) {
        this();
        values.forEach(this::add);
    }

    /**
     * Das erste Minimum, leer ohne Werte.
     */
    public Optional<T> min() {
        return erstes();
    }

    /**
     * Alle Werte gleich dem Minimum in Einfügereihenfolge, eventuell leer.
     */
    public List<T> minima() {
        return alle();
    }
}
