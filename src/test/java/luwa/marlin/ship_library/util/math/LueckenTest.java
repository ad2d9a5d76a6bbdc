/*
 * Tests Meaner, MinFinder and MaxFinder on a five-day series containing one NaN gap, including
 * added nulls and empty input. It also checks that a gap has no readable value and is formatted as
 * empty text.
 */
package luwa.marlin.ship_library.util.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Stream;

import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.model.value.Tagesmittelwert;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.util.Format;
import luwa.marlin.ship_library.util.UnzureichendeDatenlage;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;

/**
 * Mittel, Minimum und Maximum über Werte mit Lücken, und wie eine Lücke ausgegeben wird.
 */
class LueckenTest {
    private static final DateTime tag1 = new DateTime(2020, 1, 1, 0, 0, DateTimeZone.forOffsetHours(1));

    /**
     * The values are 120, NaN, 80, 160 and 80: one gap, two equal minima on days three and five,
     * and a single maximum.
     */
    private static List<Tagesmittelwert> werte() {
        return List.of(
                new Tagesmittelwert(tag1, 120.0),
                new Tagesmittelwert(tag1.plusDays(1), Double.NaN),
                new Tagesmittelwert(tag1.plusDays(2), 80.0),
                new Tagesmittelwert(tag1.plusDays(3), 160.0),
                new Tagesmittelwert(tag1.plusDays(4), 80.0));
    }

    @Test
    void mittelÜberspringtLückenUndNull() {
        Meaner<Tagesmittelwert> meaner = new Meaner<>(werte().stream());
        // A null addition is ignored rather than counted.
        meaner.add((Tagesmittelwert) null);
        // The NaN and the null are skipped: (120 + 80 + 160 + 80) / 4 = 110.
        assertEquals(110.0, meaner.mean().wert(), 1e-9);
        // With no input the mean is a gap, not an exception.
        assertTrue(new Meaner<Tagesmittelwert>(Stream.empty()).mean().istLücke());
    }

    @Test
    void extremwerteÜberspringenLückenUndBehaltenGleicheWerte() {
        MinFinder<Tagesmittelwert> min = new MinFinder<>(werte().stream());
        MaxFinder<Tagesmittelwert> max = new MaxFinder<>(werte().stream());
        min.add((Tagesmittelwert) null);
        max.add((Tagesmittelwert) null);
        // Both days with the value 80 are kept as minima, in their original order.
        assertEquals(List.of(tag1.plusDays(2), tag1.plusDays(4)),
                min.minima().stream().map(TimestampedValue::timestamp).toList());
        assertEquals(160.0, max.max().get().wert());
        assertEquals(1, max.maxima().size());
    }

    @Test
    void lückeHatKeinenWertUndWirdLeerAusgegeben() {
        TimestampedValue lücke = new TimestampedValue(tag1);
        // A TimestampedValue built with only a timestamp is a gap, and reading its value throws
        // UnzureichendeDatenlage.
        assertThrows(UnzureichendeDatenlage.class, lücke::wert);
        assertEquals("", Parameter.q.formatValue(lücke));
        // The mean of an empty Meaner still has a timestamp, which formats to empty text.
        assertEquals("", Format.formatDay(new Meaner<>().mean().timestamp()));
    }
}
