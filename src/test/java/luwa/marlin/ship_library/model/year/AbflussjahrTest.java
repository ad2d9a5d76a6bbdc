/*
 * Tests the hydrological year Abflussjahr. Its interval runs from 1 November of the previous
 * calendar year to the last millisecond of 31 October. Each month maps to the year that ends in
 * the following October, and the year splits into a six-month winter and a six-month summer. The
 * file also checks leap-year detection and the chain of HydrologicalHalfYear successors. Every
 * instant is built with one fixed offset, so the millisecond comparisons do not depend on the
 * machine's default zone.
 */
package luwa.marlin.ship_library.model.year;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;

/**
 * Grenzen des Abflussjahres (1. November N−1 bis 31. Oktober N, 23:59:59,999) und seiner Halbjahre.
 */
class AbflussjahrTest {
    /**
     * A fixed +1 hour offset with no daylight-saving switch, so the midnight and 23:59:59.999
     * boundaries keep the same millisecond values all year.
     */
    private static final DateTimeZone mez = DateTimeZone.forOffsetHours(1);

    @Test
    void intervallReichtVomNovemberDesVorjahresBisZumLetztenZeitpunktImOktober() {
        Abflussjahr jahr = new Abflussjahr(2020);
        assertEquals(new DateTime(2019, 11, 1, 0, 0, mez).getMillis(), jahr.interval().getStartMillis());
        assertEquals(new DateTime(2020, 10, 31, 23, 59, 59, 999, mez).getMillis(), jahr.interval().getEndMillis());
        // Iterating the Abflussjahr yields YearMonth values. Only the element at index 0 and the
        // one at index 11 are compared, here November 2019 and October 2020.
        assertEquals(List.of(new YearMonth(2019, 11), new YearMonth(2020, 10)),
                List.of(monate(jahr).get(0), monate(jahr).get(11)));
    }

    @Test
    void novemberUndDezemberGehörenZumFolgendenAbflussjahr() {
        assertEquals(new Abflussjahr(2020), new YearMonth(2019, 11).abflussjahr());
        assertEquals(new Abflussjahr(2020), new YearMonth(2020, 10).abflussjahr());
        // December 2020 already counts towards 2021, because the year number is that of the
        // October in which the year ends.
        assertEquals(new Abflussjahr(2021), new YearMonth(2020, 12).abflussjahr());
    }

    @Test
    void winterVonNovemberBisAprilSommerVonMaiBisOktober() {
        Abflussjahr jahr = new Abflussjahr(2020);
        List<YearMonth> winter = monate(jahr.winter());
        List<YearMonth> sommer = monate(jahr.summer());
        assertEquals(List.of(new YearMonth(2019, 11), new YearMonth(2020, 4)), List.of(winter.get(0), winter.get(5)));
        assertEquals(List.of(new YearMonth(2020, 5), new YearMonth(2020, 10)), List.of(sommer.get(0), sommer.get(5)));
        assertEquals(6, winter.size());
        assertEquals(6, sommer.size());
    }

    @Test
    void schaltjahrNachDemFebruarDesAbflussjahres() {
        // Abflussjahr 2020 contains February 2020, which has 29 days. Abflussjahr 2021 contains
        // February 2021, which has 28.
        assertTrue(new Abflussjahr(2020).istSchaltjahr());
        assertFalse(new Abflussjahr(2021).istSchaltjahr());
    }

    @Test
    void hydrologischesHalbjahrFolgtAufWinterDerSommer() {
        // Any instant inside a half year resolves to that half year's start. Here 15 January 2020
        // resolves to the winter that began on 1 November 2019.
        HydrologicalHalfYear winter = new HydrologicalHalfYear(new DateTime(2020, 1, 15, 12, 0, mez));
        assertEquals(new DateTime(2019, 11, 1, 0, 0, mez).getMillis(), winter.dateTime().getMillis());
        // successor() steps half a year at a time: winter starting 1 November 2019, then summer
        // starting 1 May 2020, then the next winter starting 1 November 2020.
        assertEquals(new DateTime(2020, 5, 1, 0, 0, mez).getMillis(), winter.successor().dateTime().getMillis());
        assertEquals(new DateTime(2020, 11, 1, 0, 0, mez).getMillis(), winter.successor().successor().dateTime().getMillis());
    }

    /**
     * Copies any Iterable into a list, so that the tests can check positions and sizes.
     */
    private static List<YearMonth> monate(Iterable<YearMonth> monate) {
        List<YearMonth> liste = new ArrayList<>();
        monate.forEach(liste::add);
        return liste;
    }
}
