/*
 * Checks that Extremwerte.extremwerteNachRichtlinie returns one minimum per low-water year, from
 * April to March, for daily means within a CalendarYearsRange. tag fixes every timestamp at
 * midnight in UTC+1, so the expected dates compare equal with the ones returned.
 */
package luwa.marlin.ship_library.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Optional;

import luwa.marlin.ship_library.model.value.Tagesmittelwert;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.model.year.CalendarYearsRange;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;

/**
 * Niedrigwasser-Extremwerte nach Richtlinie: je Niedrigwasserjahr (1. April bis 31. März) ein Minimum.
 */
class NiedrigwasserjahrTest {

    private static DateTime tag(int jahr, int monat, int tag) {
        return new DateTime(jahr, monat, tag, 0, 0, DateTimeZone.forOffsetHours(1));
    }

    @Test
    void einMinimumJeNiedrigwasserjahrOhneLückenUndNurImZeitraum() {
        Tagesmittelwerte werte = new Tagesmittelwerte();
        werte.add(new Tagesmittelwert(tag(2000, 3, 31), 5));   // Niedrigwasserjahr 1999
        werte.add(new Tagesmittelwert(tag(2000, 4, 1), 4));    // 2000, wie das Minimum im Juni
        werte.add(new Tagesmittelwert(tag(2000, 6, 15), 3));
        werte.add(new Tagesmittelwert(tag(2001, 3, 31), 3.5)); // 2000
        werte.add(new Tagesmittelwert(tag(2001, 4, 1), 6));    // 2001
        werte.add(new Tagesmittelwert(tag(2000, 7, 1), Double.NaN));
        werte.add(new Tagesmittelwert(tag(2002, 1, 10), 1));   // außerhalb 2000–2001

        List<Tagesmittelwert> minima = new Extremwerte(werte, null, Optional.empty(), Optional.empty())
                .extremwerteNachRichtlinie(new CalendarYearsRange(2000, 2001));

        // The 2000 year's minimum is 3 on 15.06.2000, beating 4 and 3,5; 1999 keeps 31.03.2000 and
        // 2001 keeps 01.04.2001. NaN is skipped, and 10.01.2002 lies outside the calendar years
        // 2000 to 2001. List equality also fixes this order.
        assertEquals(List.of(tag(2000, 6, 15), tag(2000, 3, 31), tag(2001, 4, 1)),
                minima.stream().map(TimestampedValue::timestamp).toList());
    }
}
