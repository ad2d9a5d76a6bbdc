/*
 * Derives duration tables from daily mean values: each table maps a duration in days, iterated
 * from longest to zero, to the value found at that position of the daily means, or to empty when
 * it cannot be computed. The value lists are treated as ascending, so the last element is the
 * maximum. Single-year tables come from dauerwerteFür. Multi-year tables either index into the
 * combined values of all valid years (mean values) or build one table per valid year and fold them
 * key by key with takeMax or takeMin (envelope values). berechneDauerwert is the shared step that
 * resolves ties and positions past the end, years in ausfalljahre are skipped, and incomplete data
 * yields a table of empty values.
 */
package luwa.marlin.ship_library.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.measure.MetricPrefix;
import javax.measure.Quantity;
import javax.measure.quantity.Length;

import luwa.marlin.ship_library.model.units.Abfluss;
import luwa.marlin.ship_library.model.units.Units;
import luwa.marlin.ship_library.model.year.Abflussjahr;
import luwa.marlin.ship_library.model.year.Abflussjahresreihe;
import luwa.marlin.ship_library.model.year.Ausfalljahre;
import luwa.marlin.ship_library.model.year.Year;
import luwa.marlin.ship_library.model.year.YearMonth;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;

import tech.units.indriya.quantity.Quantities;

public class Dauertabelle {

  /**
   * Set in the constructor from Tagesmittelwerte.without with ausfalljahre::contain, not from the
   * argument as passed.
   */
  private final Tagesmittelwerte tagesmittelwerte;
  private final Ausfalljahre ausfalljahre;
  private final WasserstandBezugshuf6he wasserstandBezugshöhe;
  /**
   * Per-year durations for DGJ envelopes: the year's own DGJ list (with 365 in a leap year), or no
   * durations at all for a year contained in ausfalljahre.
   */
  private final Function<Year, Stream<Integer>> jeweilsDauerzahlenFürDGJTabelle;

  public Dauertabelle(Tagesmittelwerte tagesmittelwerte, Ausfalljahre ausfalljahre,
      WasserstandBezugshuf6he wasserstandBezugshöhe) {

    this.wasserstandBezugshöhe = wasserstandBezugshöhe;
    this.tagesmittelwerte = Tagesmittelwerte.without(tagesmittelwerte, ausfalljahre::contain);
    this.ausfalljahre = ausfalljahre;
    jeweilsDauerzahlenFürDGJTabelle = (jahr) -> {
      if (!ausfalljahre.contain(jahr)) {
        return dauerzahlenInTagen(jahr).stream();
      } else {
        return Stream.empty();
      }
    };

  }

  /**
   * The durations come from dauerzahlen for this particular year, so a leap year under NachDGJ
   * also gets key 365.
   */
  public SortedMap<Integer, Optional<Double>> dauertabelleNachRichtlinie(
      Year year, AbflussOderWasserstand QoderW, Dauerzahlen dauerzahlen) {

    final List<Integer> dauerzahlenInTagen = dauerzahlen.dauerzahlenInTagen(year);
    return dauerwerteFür(year, QoderW, dauerzahlenInTagen.stream());
  }

  /**
   * Each duration is used directly as the index into the year's sorted values, with no leap-year
   * shift, and ties are judged by the comparator from tagesmittelwerte rather than
   * Double::compareTo. For an incomplete year the given stream is ignored, and the empty DGJ table
   * for the year's length is returned instead.
   */
  public SortedMap<Integer, Optional<Double>> dauerwerteFür(
      final Year jahr, AbflussOderWasserstand QoderW, Stream<Integer> dauerzahlenInTagen) {

    // Reverse order makes keys iterate descending, e.g. 364 first and 0 last, matching the order
    // of the duration lists.
    final SortedMap<Integer, Optional<Double>> result = new TreeMap<>(
        Collections.reverseOrder());
    final Comparator<Double> vergleich = tagesmittelwerte.werteVergleich();

    if (werteVollständigFür(jahr)) {

      final List<Double> values = tagesmittelwerte.orderedAsDoubles(jahr);
      dauerzahlenInTagen
          .forEach(unterschreitungsdauerInTagen ->
              result.put(unterschreitungsdauerInTagen,
                  berechneDauerwert(unterschreitungsdauerInTagen, values, QoderW,
                      wasserstandBezugshöhe, vergleich)));

      return result;
    } else {
      return leereDauertabelle(jahr.istSchaltjahr());
    }
  }

  /**
   * Complete only if the year does not intersect ausfalljahre and every one of its months is
   * complete; the && skips the month check for a failing year.
   */
  private boolean werteVollständigFür(Year year) {
    return !ausfalljahre.intersects(year)
        && year.monate().get().allMatch(tagesmittelwerte::monatVollständig);
  }

  /**
   * Unlike dauerwerteFür, this skips the completeness check and compares with Double::compareTo.
   * In leap years it shifts durations above 182 by one while the key stays unshifted, e.g. key 200
   * reads index 201.
   */
  private SortedMap<Integer, Optional<Double>> evtlAngepassteDauertabelleNachRichtlinie(
      Year year, AbflussOderWasserstand QoderW, Stream<Integer> dauerzahlenInTagen) {

    final SortedMap<Integer, Optional<Double>> result = new TreeMap<>(
        Collections.reverseOrder());
    final List<Double> werte = tagesmittelwerte.orderedAsDoubles(year);

    dauerzahlenInTagen.forEach(dauerzahlInTagen ->
        result.put(dauerzahlInTagen, berechneDauerwert(
            angepasstFallsSchaltjahr(year, dauerzahlInTagen),
            werte, QoderW, wasserstandBezugshöhe, Double::compareTo)));

    return result;
  }

  private int angepasstFallsSchaltjahr(Year year, Integer dauerzahlInTagen) {
    if (year.istSchaltjahr() && dauerzahlInTagen > 182) {
      return dauerzahlInTagen + 1;
    } else {
      return dauerzahlInTagen;
    }
  }

  /**
   * Returns the shared static lists themselves, so a change made by a caller would affect every
   * later table.
   */
  public static List<Integer> dauerzahlenInTagen(Year year) {
    if (year.istSchaltjahr()) {
      return dauerzahlenSchaltjahrInTagen;
    } else {
      return dauerzahlenGemeinjahrInTagen;
    }
  }

  /**
   * All values of the valid years are sorted together and indexed at duration times the number of
   * valid years. Keys are always common-year durations, and an incomplete series yields the empty
   * common-year DGJ table whichever dauerzahlen is given.
   */
  public SortedMap<Integer, Optional<Double>> mittlereWerteNachRichtlinie(
      Abflussjahresreihe abflussjahresreihe, AbflussOderWasserstand QoderW, Dauerzahlen dauerzahlen) {

    if (tagesmittelwerte.jahresreiheVollständig(abflussjahresreihe, ausfalljahre)) {

      final List<Double> sortierteWerte = tagesmittelwerte.sortierteWerteImZeitraum(abflussjahresreihe,
          ausfalljahre);

      switch (dauerzahlen) {
        case NachDGJ:
          return mehrjährigeDauertabelle(abflussjahresreihe, ausfalljahre, sortierteWerte, QoderW,
              dauerzahlenGemeinjahrInTagen.stream(), wasserstandBezugshöhe);
        case AlleTage:
          return mehrjährigeDauertabelle(abflussjahresreihe, ausfalljahre, sortierteWerte, QoderW,
              alleUnterschreitungsdauernInTagenImGemeinjahr().stream(), wasserstandBezugshöhe);
        default:
          throw new IllegalArgumentException(dauerzahlen.toString());
      }

    } else {
      return leereDauertabelle(false);
    }
  }

  /**
   * Per duration, the largest value across the per-year tables. With NachDGJ each leap year is
   * computed with its own list, including 365, but only common-year keys are collected.
   */
  public SortedMap<Integer, Optional<Double>> obereHüllwerteNachRichtlinie(
      Abflussjahresreihe yearsRange, AbflussOderWasserstand QoderW, Dauerzahlen dauerzahlen) {

    switch (dauerzahlen) {
      case NachDGJ:
        return hüllwerte(yearsRange, QoderW, takeMax, jeweilsDauerzahlenFürDGJTabelle,
            dauerzahlenGemeinjahrInTagen.stream());
      case AlleTage:
        return hüllwerte(yearsRange, QoderW, takeMax,
            jahr -> alleUnterschreitungsdauernInTagenImGemeinjahr().stream(),
            alleUnterschreitungsdauernInTagenImGemeinjahr().stream());
      default:
        throw new IllegalArgumentException(dauerzahlen.toString());
    }
  }

  /**
   * Shared by both envelopes; an incomplete series returns the empty common-year DGJ table.
   */
  private SortedMap<Integer, Optional<Double>> hüllwerte(
      Abflussjahresreihe abflussjahresreihe, AbflussOderWasserstand QoderW,
      BinaryOperator<Optional<Double>> binaryOperation, Function<Year, Stream<Integer>> dauerzahlenFürJahr,
      Stream<Integer> dauerzahlenFürTabelle) {
    if (tagesmittelwerte.jahresreiheVollständig(abflussjahresreihe, ausfalljahre)) {
      return reduceDauertabellenWith(binaryOperation, abflussjahresreihe, QoderW, dauerzahlenFürJahr,
          dauerzahlenFürTabelle);
    } else {
      return leereDauertabelle(false);
    }
  }

  /**
   * Mirrors obereHüllwerteNachRichtlinie, with takeMin in place of takeMax.
   */
  public SortedMap<Integer, Optional<Double>> untereHüllwerteNachRichtlinie(
      Abflussjahresreihe abflussjahresreihe, AbflussOderWasserstand QoderW, Dauerzahlen dauerzahlen) {

    switch (dauerzahlen) {
      case NachDGJ:
        return hüllwerte(abflussjahresreihe, QoderW, takeMin, jeweilsDauerzahlenFürDGJTabelle,
            dauerzahlenGemeinjahrInTagen.stream());
      case AlleTage:
        return hüllwerte(abflussjahresreihe, QoderW, takeMin,
            jahr -> alleUnterschreitungsdauernInTagenImGemeinjahr().stream(),
            alleUnterschreitungsdauernInTagenImGemeinjahr().stream());
      default:
        throw new IllegalArgumentException(dauerzahlen.toString());
    }
  }

  /**
   * For each key, folds that key's entry from every per-year table with binaryOperation. With no
   * valid years the reduce yields nothing, and the key gets Optional.empty().
   */
  private SortedMap<Integer, Optional<Double>> reduceDauertabellenWith(
      BinaryOperator<Optional<Double>> binaryOperation, Abflussjahresreihe abflussjahresreihe,
      AbflussOderWasserstand QoderW, Function<Year, Stream<Integer>> dauerzahlenFürJahr,
      Stream<Integer> dauerzahlenFürTabelle) {

    final SortedMap<Integer, Optional<Double>> result = new TreeMap<>(Collections.reverseOrder());
    final List<SortedMap<Integer, Optional<Double>>> dauertabellen = angepassteDauertabellenImZeitraum(
        abflussjahresreihe, QoderW, dauerzahlenFürJahr);

    dauerzahlenFürTabelle.forEach(dauer -> {
      Optional<Optional<Double>> reduzierterDauerwert = dauertabellen.stream()
          .map(dauertabelle -> dauertabelle.get(dauer)).reduce(binaryOperation);
      result.put(dauer, reduzierterDauerwert.orElse(Optional.empty()));
    });

    return result;
  }

  /**
   * One table per year of the series that is not in ausfalljahre, kept in series order.
   */
  private List<SortedMap<Integer, Optional<Double>>> angepassteDauertabellenImZeitraum(
      Abflussjahresreihe yearsRange, AbflussOderWasserstand QoderW,
      Function<Year, Stream<Integer>> dauerzahlenInJahr) {

    final List<SortedMap<Integer, Optional<Double>>> dauertabellen = new ArrayList<>();
    for (Abflussjahr year : yearsRange) {
      if (!ausfalljahre.contain(year)) {
        final SortedMap<Integer, Optional<Double>> dauertabelle = evtlAngepassteDauertabelleNachRichtlinie(
            year, QoderW, dauerzahlenInJahr.apply(year));
        dauertabellen.add(dauertabelle);
      }
    }
    return dauertabellen;
  }

  private static SortedMap<Integer, Optional<Double>> mehrjährigeDauertabelle(
      Abflussjahresreihe yearsRange, Ausfalljahre ausfalljahre, List<Double> sortierteWerte,
      AbflussOderWasserstand QoderW, Stream<Integer> dauerzahlenInTagen,
      WasserstandBezugshuf6he WasserstandsBezugsHöhe) {
    final SortedMap<Integer, Optional<Double>> result = new TreeMap<>(Collections.reverseOrder());
    int n = numberOfValidYears(yearsRange, ausfalljahre);
    dauerzahlenInTagen.forEach(dauer -> {
      // Example: with 30 valid years, duration 182 reads position 5460 of the combined list. With
      // zero valid years every index is 0, which on an empty list gives empty.
      int index = dauer * n;
      result.put(dauer,
          berechneDauerwert(index, sortierteWerte, QoderW, WasserstandsBezugsHöhe, Double::compareTo));
    });
    return result;
  }

  /**
   * Scans forward from index for the first value the comparator ranks above werte[index]. In an
   * ascending list this is the next strictly larger value; the first comparison, with itself,
   * never matches.
   */
  private static Optional<Double> nächstHöhererWert(List<Double> werte, int index,
      Comparator<Double> vergleich) {
    final double wert = werte.get(index);
    for (int k = index; k < werte.size(); k++) {
      final double kandidatFürHöherenWert = werte.get(k);
      if (vergleich.compare(wert, kandidatFürHöherenWert) < 0) {
        return Optional.of(kandidatFürHöherenWert);
      }
    }
    return Optional.empty();
  }

  /**
   * An index past the end gives empty. If the value at index equals its predecessor, the position
   * lies inside a run of equal values, so the next larger value is taken, or the maximum raised by
   * the step for QoderW when none follows. Example: [1, 2, 2, 5] at index 2 gives 5, and [1, 2, 2]
   * at index 2 with Q gives 2.001. Index 0 returns its own value.
   */
  private static Optional<Double> berechneDauerwert(
      int index, List<Double> sortierteWerte, AbflussOderWasserstand QoderW,
      WasserstandBezugshuf6he wasserstandsBezugshöhe,
      Comparator<Double> vergleich) {

    if (index >= sortierteWerte.size()) {
      return Optional.empty();
    }
    double wert = sortierteWerte.get(index);

    if (index > 0) {
      // Wenn Wert an der Position der Unterschreitungsdauer gleich dem (Sortier-)Vorgänger,
      // dann nimm den nächst höheren Wert in sortierteWerte. Wenn nicht vorhanden,
      // nimm maximale Wert + erhöhterWert

      final Double previousWert = sortierteWerte.get(index - 1);
      if (vergleich.compare(previousWert, wert) == 0) {

        return Optional.of(nächstHöhererWert(sortierteWerte, index, vergleich).orElse(
            fiktiverHoechsterWert(sortierteWerte, QoderW, wasserstandsBezugshöhe)));
      }
    }

    return Optional.of(wert);
  }

  private static double fiktiverHoechsterWert(
      List<Double> sortierteWerte, AbflussOderWasserstand QoderW,
      WasserstandBezugshuf6he wasserstandsBezugshöhe) {
    final Erhuf6hterWert<Double> erhoehterWert = erhoehterWert_OHNE_EINHEIT(QoderW,
        wasserstandsBezugshöhe);
    // Last element taken as maximum. This is only reached after a successful get at index, so the
    // list is not empty here.
    final Double maximum = sortierteWerte.get(sortierteWerte.size() - 1);
    return erhoehterWert.von(maximum);
  }

  private static int numberOfValidYears(Abflussjahresreihe yearsRange, Ausfalljahre ausfalljahre) {
    int count = 0;
    for (Abflussjahr jahr : yearsRange) {
      if (!ausfalljahre.contain(jahr)) {
        count++;
      }
    }
    return count;
  }

  /**
   * One litre per second written as 0.001 cubic metres per second, the step added to a Q quantity.
   */
  private static final Quantity<Abfluss> einLiterProSekunde = Quantities.getQuantity(1d / 1000,
      Units.CUBIC_METRE_PER_SECOND);
  private static final Quantity<Length> einZentimeter = Quantities.getQuantity(1d,
      MetricPrefix.CENTI(tech.units.indriya.unit.Units.METRE));
  public static final Erhuf6hterWert<Quantity<Abfluss>> erhoehterQWert = wert -> wert.add(
      einLiterProSekunde);
  public static final Erhuf6hterWert<Quantity<Length>> erhoehterWWert = wert -> wert.add(
      einZentimeter);
  /**
   * Unitless steps for raw doubles: Q adds 0.001, which matches one litre per second in cubic
   * metres per second. W adds 1 or 0.01, depending on the reference chosen in
   * erhoehterWert_OHNE_EINHEIT.
   */
  public static final Erhuf6hterWert<Double> erhöhterQWert_OHNE_EINHEIT = wert -> wert
      + 1d / 1000;
  public static final Erhuf6hterWert<Double> erhöhterWWert_OHNE_EINHEIT = wert -> wert
      + 1d;
  public static final Erhuf6hterWert<Double> erhöhterWWertNHN_OHNE_EINHEIT = wert -> wert
      + 0.01d;

  /**
   * Q ignores wasserstandsBezugshöhe. W uses +1 for CentimeterÜberAktuellemPegelnullpunkt and
   * +0.01 for MeterÜberNHNnachHS170, and any other value throws IllegalStateException.
   */
  public static Erhuf6hterWert<Double> erhoehterWert_OHNE_EINHEIT(AbflussOderWasserstand QoderW,
      WasserstandBezugshuf6he wasserstandsBezugshöhe) {

    switch (QoderW) {
      case W:
        switch (wasserstandsBezugshöhe) {
          case CentimeterÜberAktuellemPegelnullpunkt:
            return erhöhterWWert_OHNE_EINHEIT;
          case MeterÜberNHNnachHS170:
            return erhöhterWWertNHN_OHNE_EINHEIT;
          default:
            throw new IllegalStateException("Unexpected value: " + QoderW);
        }
      case Q:
        return erhöhterQWert_OHNE_EINHEIT;
      default:
        throw new IllegalStateException("Unexpected value: " + QoderW);
    }
  }

  /**
   * The 44 DGJ durations of a common year, in descending order from 364 down to 0.
   */
  public static final List<Integer> dauerzahlenGemeinjahrInTagen = makeDays();

  /**
   * The same list with 365 prepended, giving 45 entries that are still in descending order.
   */
  public static final List<Integer> dauerzahlenSchaltjahrInTagen = makeLeapYearDays();

  private static List<Integer> makeLeapYearDays() {
    List<Integer> tage = new ArrayList<>(makeDays());
    tage.add(0, 365);
    return tage;
  }

  private static List<Integer> makeDays() {
    List<Integer> result = Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15, 20, 25, 30, 40, 50,
        60, 70, 90, 100, 110, 120, 130, 150, 182, 200, 210, 240, 270, 300, 320, 330, 340, 350,
        356, 357, 358, 359, 360, 361, 362, 363, 364);
    // The list from Arrays.asList allows sorting in place; reverse order makes it start at 364.
    result.sort(Collections.reverseOrder());
    return result;
  }

  /**
   * Every DGJ key for the given year length maps to empty, so callers still get a table of the
   * expected shape.
   */
  private SortedMap<Integer, Optional<Double>> leereDauertabelle(boolean schaltjahr) {
    final SortedMap<Integer, Optional<Double>> result = new TreeMap<>(
        Collections.reverseOrder());
    final List<Integer> tage = schaltjahr ?
        dauerzahlenSchaltjahrInTagen : dauerzahlenGemeinjahrInTagen;
    for (final Integer dayKey : tage) {
      result.put(dayKey, Optional.empty());
    }
    return result;
  }

  /**
   * Every duration from 364 down to 0, 365 entries, built as a new list on each call.
   */
  public static List<Integer> alleUnterschreitungsdauernInTagenImGemeinjahr() {
    return IntStream.rangeClosed(0, 364).boxed().sorted((x, y) -> -Integer.compare(x, y))
        .collect(Collectors.toList());
  }

  /**
   * The leap-year variant: 366 entries, from 365 down to 0.
   */
  public static List<Integer> alleUnterschreitungsdauernInTagenImSchaltjahr() {
    return IntStream.rangeClosed(0, 365).boxed().sorted((x, y) -> -Integer.compare(x, y))
        .collect(Collectors.toList());
  }

  /**
   * 365 occurs only in leap years and is rendered in parentheses.
   */
  public static String stringFürTag(Integer tag) {
    if (tag == 365) {
      return "(365)";
    } else {
      return String.valueOf(tag);
    }
  }

  /**
   * Either side being empty makes the result empty, so one year without a value at a duration
   * empties the envelope there; on a tie x is kept.
   */
  static final BinaryOperator<Optional<Double>> takeMax =
      (x, y) -> {
        if (x.isEmpty() || y.isEmpty()) {
          return Optional.empty();
        } else {
          return Optional.of(x.get() >= y.get() ? x.get() : y.get());
        }
      };
  /**
   * Same empty rule as takeMax, with the smaller value kept.
   */
  static final BinaryOperator<Optional<Double>> takeMin =
      (x, y) -> {
        if (x.isEmpty() || y.isEmpty()) {
          return Optional.empty();
        } else {
          return Optional.of(x.get() <= y.get() ? x.get() : y.get());
        }
      };
}
