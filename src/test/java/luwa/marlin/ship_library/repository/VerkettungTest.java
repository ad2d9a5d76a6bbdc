/*
 * Tests DatenRepositoryMitVerkettung against an anonymous FakeDatenRepository. The fake's chain
 * for any station takes station 1 with factor 2 up to the end of 2001, then station 2 itself. The
 * tests check that MQ and MNQ use the predecessor's scaled values without its excluded year, and
 * that Parameter.w is not chained. They also check that the factor and the NHN transformation
 * still apply, that chained daily means respect the requested interval and comparator, and that a
 * summed formula yields gaps where a summand has no data.
 */
package luwa.marlin.ship_library.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.model.Scheitelwerte;
import luwa.marlin.ship_library.model.Tageshuf6chstwerte;
import luwa.marlin.ship_library.model.Tagesmittelwerte;
import luwa.marlin.ship_library.model.Verkettung;
import luwa.marlin.ship_library.model.value.NHNTransformationOfTimestampedValues;
import luwa.marlin.ship_library.model.value.Scheitelwert;
import luwa.marlin.ship_library.model.value.Tageshuf6chstwert;
import luwa.marlin.ship_library.model.value.Tagesmittelwert;
import luwa.marlin.ship_library.model.year.Abflussjahr;
import luwa.marlin.ship_library.model.year.Ausfalljahre;
import luwa.marlin.ship_library.model.year.Day;
import luwa.marlin.ship_library.repository.fake.FakeDatenRepository;
import luwa.marlin.ship_library.view.text.MQundMNQ;
import luwa.marlin.ship_library.view.text.helpers.Trennzeichen;
import luwa.marlin.wasserstand.Pegelnullpunkt;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.junit.jupiter.api.Test;

/**
 * Verkettete Abflüsse: Messstelle 2 bis 31.12.2001 aus dem Vorgänger 1 mit Faktor 2, Ausfalljahre je Abschnitt.
 */
class VerkettungTest {
    private static final DateTimeZone mez = DateTimeZone.forOffsetHours(1);
    /**
     * The interval spans 1999 to 2003, so it crosses the switch from station 1 to station 2 at the
     * start of 2002.
     */
    private static final Interval zeitraum = new Interval(new DateTime(1999, 1, 1, 0, 0, mez), new DateTime(2003, 12, 31, 23, 59, 59, 999, mez));

    /** Vorgänger 1: Q = Jahr − 1990, Ausfalljahr 2001; Messstelle 2: Q = 5, eigenes Ausfalljahr 2000 (im verketteten Abschnitt). */
    private static final DatenRepository quelle = new FakeDatenRepository() {
        @Override
        public List<Verkettung> verkettungen(long messstellenNummer) {
            // wie SQLDatenRepository: erst der Anfang (Spalte von), dann das Ende (Spalte bis, letzter Tag)
            return List.of(
                    new Verkettung(new DateTime(1990, 1, 1, 0, 0, mez), new DateTime(2001, 12, 31, 0, 0, mez), "1", 2.0, 1),
                    new Verkettung(new DateTime(2002, 1, 1, 0, 0, mez), new DateTime(2100, 1, 1, 0, 0, mez), "2", 1.0, 2));
        }

        @Override
        public Ausfalljahre ausfalljahre(long messstellenNummer, Parameter parameter, Interval interval) {
            Ausfalljahre ausfalljahre = new Ausfalljahre();
            // Station 1 reports Abflussjahr 2001 (November 2000 to October 2001); every other
            // station reports 2000. A year is added only if it overlaps the requested interval, so
            // each chain segment sees only the excluded year that falls within it.
            Abflussjahr jahr = new Abflussjahr(messstellenNummer == 1 ? 2001 : 2000);
            if (jahr.interval().overlaps(interval)) {
                ausfalljahre.add(jahr);
            }
            return ausfalljahre;
        }

        @Override
        public Tagesmittelwerte tagesmittelwerte(long messstellenNummer, Parameter parameter, Interval interval, Ausfalljahre ausfalljahre,
                                                 double factor, NHNTransformationOfTimestampedValues transformation, Comparator<Tagesmittelwert> comparator) {
            Tagesmittelwerte werte = new Tagesmittelwerte(comparator);
            // One value per day from the start of the first day up to the interval end. Station 1
            // yields factor · (year − 1990), for example 2 · 9 = 18 in 1999; any other station
            // yields factor · 5.
            for (DateTime tag = interval.getStart().withTimeAtStartOfDay(); tag.isBefore(interval.getEnd()); tag = tag.plusDays(1)) {
                Tagesmittelwert wert = new Tagesmittelwert(tag, factor * (messstellenNummer == 1 ? tag.getYear() - 1990 : 5.0));
                // Days in excluded years are left out entirely rather than stored as gaps.
                if (!ausfalljahre.contain(wert)) {
                    werte.add(wert);
                }
            }
            return werte;
        }

        @Override
        public Tageshuf6chstwerte tageshöchstwerte(long messstellenNummer, Parameter parameter, Interval interval, Ausfalljahre ausfalljahre,
                                                  double factor, NHNTransformationOfTimestampedValues transformation) {
            Tageshuf6chstwerte werte = new Tageshuf6chstwerte();
            // A single value at the interval start, factor · 5, passed through the transformation,
            // so the tests can see the effect of both.
            werte.add(transformation.forValue(new Tageshuf6chstwert(interval.getStart(), factor * 5.0)));
            return werte;
        }

        @Override
        public Scheitelwerte scheitelwerte(long messstellenNummer, Parameter parameter, Interval interval, Ausfalljahre ausfalljahre,
                                           double factor, NHNTransformationOfTimestampedValues transformation) {
            Scheitelwerte werte = new Scheitelwerte();
            werte.add(transformation.forValue(new Scheitelwert(interval.getStart(), factor * 5.0)));
            return werte;
        }
    };

    @Test
    void mnqUndMqAusVorgängerMitFaktorOhneDessenAusfalljahr() throws Exception {
        // Kalenderjahre 1999: 2 * 9, 2000: 2 * 10 (ohne Nov/Dez), 2001 fällt aus (Abflussjahr 2001 des Vorgängers), 2002 und 2003: 5
        ByteArrayOutputStream ausgabe = new ByteArrayOutputStream();
        // The yearly means are 18, 20, 5 and 5, giving MQ = (18 + 20 + 5 + 5) / 4 = 12. Each
        // year's values are constant, so each yearly minimum equals its mean and MNQ is also 12;
        // the output formats both with a decimal comma.
        new MQundMNQ(new DatenRepositoryMitVerkettung(quelle), List.of(2L), zeitraum, Trennzeichen.semikolon).writeTo(ausgabe);
        // The full output is passed as the failure message, so a mismatch shows what was written.
        assertTrue(ausgabe.toString(StandardCharsets.UTF_8).endsWith(";12,0;12,0\n"), ausgabe.toString(StandardCharsets.UTF_8));
    }

    @Test
    void wasserstandWirdNichtVerkettet() throws Exception {
        DatenRepositoryMitVerkettung verkettet = new DatenRepositoryMitVerkettung(quelle);
        // For W only station 2's own excluded year 2000 is reported, not the predecessor's 2001.
        assertEquals("Ausfalljahr (in Hauptwerten und Dauerzahlen nicht berücksichtigt): 2000",
                verkettet.ausfalljahre(2, Parameter.w, zeitraum).comment());
        // This is station 2's own value of 5.0 with factor 1, not the predecessor's 2 · 9.
        assertEquals(5.0, verkettet.tagesmittelwerte(2, Parameter.w, zeitraum, Ausfalljahre.keine, 1.0).values().get(0).wert());
    }

    @Test
    void unverketteteWerteMitFaktorUndNHNUmrechnung() throws Exception {
        DatenRepositoryMitVerkettung verkettet = new DatenRepositoryMitVerkettung(quelle);
        // Zero point 100.0 since 1900. The check below shows a raw 5.0 ending up as 100.0 + 5.0 /
        // 100 = 100.05.
        NHNTransformationOfTimestampedValues nhn = new NHNTransformationOfTimestampedValues(new ArrayList<>(List.of(new Pegelnullpunkt(
                ZonedDateTime.of(1900, 1, 1, 0, 0, 0, 0, ZoneOffset.ofHours(1)), 100.0, "NHN+m", "DHHN2016 (HS170)"))),
                WasserstandBezugshuf6he.MeterÜberNHNnachHS170);
        // The factor still applies to unchained W: 2 · 5 = 10.
        assertEquals(10.0, verkettet.tagesmittelwerte(2, Parameter.w, zeitraum, Ausfalljahre.keine, 2.0).values().get(0).wert());
        assertEquals(10.0, verkettet.tageshöchstwerte(2, Parameter.w, zeitraum, Ausfalljahre.keine, 2.0, NHNTransformationOfTimestampedValues.doNothing()).values().get(0).wert());
        assertEquals(100.05, verkettet.tageshöchstwerte(2, Parameter.w, zeitraum, Ausfalljahre.keine, 1.0, nhn).values().get(0).wert(), 1e-9);
        assertEquals(100.05, verkettet.scheitelwerte(2, Parameter.w, zeitraum, Ausfalljahre.keine, 1.0, nhn).values().get(0).wert(), 1e-9);
        // No gaps are reported between the peak values for this unchained request.
        assertTrue(verkettet.scheitelwertLücken(2, Parameter.w, zeitraum, Ausfalljahre.keine, 1.0, nhn).values().isEmpty());
    }

    @Test
    void verketteteTagesmittelNurImZeitraumUndInDerVerlangtenOrdnung() throws Exception {
        DatenRepositoryMitVerkettung verkettet = new DatenRepositoryMitVerkettung(quelle);
        Comparator<Tagesmittelwert> absteigend = Comparator.reverseOrder();
        // Even with the descending comparator, the first value is at the interval start, so
        // nothing from the chain's earlier years (from 1990) leaks in. The comparator does appear
        // in werteVergleich, which orders 1.0 after 2.0.
        assertEquals(zeitraum.getStart(), verkettet.tagesmittelwerte(2, Parameter.q, zeitraum, Ausfalljahre.keine, 1.0, absteigend).values().get(0).timestamp());
        assertTrue(verkettet.tagesmittelwerte(2, Parameter.q, zeitraum, Ausfalljahre.keine, 1.0, NHNTransformationOfTimestampedValues.doNothing(), absteigend)
                .werteVergleich().compare(1.0, 2.0) > 0);
    }

    @Test
    void formelErgibtLückeWoEinSummandFehlt() throws Exception {
        // Abflussjahr 2001 fehlt beiden Summanden: Lücke statt Fehler; 1999 ergibt (1999 − 1990) + 5
        Ausfalljahre ausfalljahre = new Ausfalljahre();
        ausfalljahre.add(new Abflussjahr(2001));
        // An overload that evaluates a single Verkettung whose source is the formula "1+2", with
        // factor 1, against the fake repository.
        Tagesmittelwerte summe = new DatenRepositoryMitVerkettung(quelle).tagesmittelwerte(quelle,
                new Verkettung(zeitraum.getStart(), zeitraum.getEnd(), "1+2", 1.0, 1), zeitraum, ausfalljahre, NHNTransformationOfTimestampedValues.doNothing());
        // On 1 January 1999: station 1 gives 1999 − 1990 = 9, station 2 gives 5, so the sum is 14.
        assertEquals(14.0, summe.ofDay(new Day(zeitraum.getStart())).get().wert());
        // 1 March 2001 lies in the excluded Abflussjahr 2001. The day still has an entry, but it
        // is marked as a gap.
        assertTrue(summe.ofDay(new Day(new DateTime(2001, 3, 1, 0, 0, mez))).get().istLücke());
    }
}
