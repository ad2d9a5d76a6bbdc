package luwa.marlin.ship_library.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.model.year.Day;

import org.joda.time.DateTime;

/**
 * Kein, ein oder mehrere gleiche Extremwerte; die Markierung zeigt an, dass der Wert mehrfach aufgetreten ist.
 */
public class OptionalMitMarkierung<T extends TimestampedValue> {

    private final List<T> werte;

    /**
     * Ein einzelner Wert (auch eine Lücke); null ergibt einen leeren Wert.
     */
    public OptionalMitMarkierung(T value) {
        this.werte = new ArrayList<>();
        if (value != null) {
            werte.add(value);
        }
    }

    /**
     * Mehrere gleiche Werte, der erste ist der früheste; die Liste darf leer sein.
     */
    public OptionalMitMarkierung(List<? extends T> values) {
        this.werte = new ArrayList<>(values);
    }

    /**
     * Der erste Wert, auch wenn er eine Lücke ist.
     */
    public Optional<TimestampedValue> timestampedValue() {
        return werte.isEmpty() ? Optional.empty() : Optional.of(werte.get(0));
    }

    /**
     * Die Zahl des ersten Wertes; leer bei einer Lücke.
     */
    public Optional<Double> value() {
        return timestampedValue().flatMap(TimestampedValue::vielleichtWert);
    }

    public boolean mehrfach() {
        return werte.size() > 1;
    }

    /**
     * Kalenderjahr des ersten Wertes.
     */
    public Optional<Integer> jahr() {
        return zeitpunkt().map(DateTime::getYear);
    }

    /**
     * Tag des Monats des ersten Wertes.
     */
    public Optional<Integer> day() {
        return zeitpunkt().map(DateTime::getDayOfMonth);
    }

    public Optional<Day> tagDesAuftretens() {
        return zeitpunkt().map(Day::new);
    }

    private Optional<DateTime> zeitpunkt() {
        return timestampedValue().map(TimestampedValue::timestamp);
    }
}
