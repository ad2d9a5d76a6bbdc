package luwa.marlin.ship_library.util.math;

import java.util.stream.Stream;

import luwa.marlin.ship_library.model.value.TimestampedValue;

import org.joda.time.DateTime;

/**
 * Laufendes arithmetisches Mittel; null und Lücken werden übersprungen.
 */
public class Meaner<T extends TimestampedValue> {

    private double summe;
    private long anzahl;

    public Meaner() {
    }

    public Meaner(Stream<? extends T> values) {
        values.forEach(this::add);
    }

    public void add(T value) {
        if (value == null || value.istLücke()) {
            return;
        }
        summe += value.value;
        anzahl++;
    }

    /**
     * Übernimmt Summe und Anzahl des anderen, sodass das Mittel über alle Einzelwerte gebildet wird.
     */
    public void add(Meaner<? extends T> other) {
        summe += other.summe;
        anzahl += other.anzahl;
    }

    /**
     * Das Mittel ohne Zeitpunkt; ohne Werte eine Lücke.
     */
    public TimestampedValue mean() {
        if (anzahl == 0) {
            return new TimestampedValue((DateTime) null);
        }
        return new TimestampedValue((DateTime) null, summe / anzahl);
    }
}
