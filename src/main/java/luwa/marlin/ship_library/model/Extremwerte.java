/*
 * Answers extreme-value queries for water levels by combining two primary series, daily means and
 * peak values, with two optional secondary series used for single-day lookups. High-water extremes
 * are passed on to the peak series. Low-water extremes are picked here from the daily means so
 * that no two picks fall in the same April-to-March low-water year. The column lookup chooses the
 * peak or daily-mean series by the requested kind and returns the level as a quantity in
 * centimetres.
 */
package luwa.marlin.ship_library.model;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.measure.MetricPrefix;
import javax.measure.quantity.Length;

import luwa.marlin.ship_library.model.value.Scheitelwert;
import luwa.marlin.ship_library.model.value.Tagesmittelwert;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.model.year.Day;
import luwa.marlin.ship_library.model.year.Year;
import luwa.marlin.ship_library.model.year.YearsRange;
import luwa.marlin.ship_library.view.ExtremwerteRenderModel;

import org.joda.time.DateTime;
import org.joda.time.Interval;

import tech.units.indriya.ComparableQuantity;
import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

public class Extremwerte {

  private final Tagesmittelwerte tagesmittelwerte;
  private final Scheitelwerte scheitelwerte;
  /**
   * Only the single-day lookups read these, through Optional.get, so an empty value throws there;
   * pass a present value wherever those lookups are used.
   */
  private final Optional<Scheitelwerte> scheitelwerteW;
  private final Optional<Tagesmittelwerte> tagesmittelwerteW;


  public Extremwerte(final Tagesmittelwerte tagesmittelwerte, final Scheitelwerte scheitelwerte, final Optional<Tagesmittelwerte> tagesmittelwerteW, final Optional<Scheitelwerte> scheitelwerteW) {
    this.tagesmittelwerte = tagesmittelwerte;
    this.scheitelwerte = scheitelwerte;

    this.tagesmittelwerteW = tagesmittelwerteW;
    this.scheitelwerteW = scheitelwerteW;
  }

  public List<Scheitelwert> globalExtremesHW(final int topN) {
    return scheitelwerte.globalExtremesHW(topN);
  }

  /**
   * Builds up to Extremwert.topN low-water values. Each round takes the first non-gap value, in
   * the order returned by ascending, that shares no low-water year with a value already chosen.
   * With three candidates in one year and one in another, at most two are chosen.
   */
  public List<Tagesmittelwert> extremwerteNachRichtlinie(final YearsRange<? extends Year> range) {
    final List<Tagesmittelwert> werte = tagesmittelwerte.ascending(range);
    final List<Tagesmittelwert> minimaMitZeitabstand = new LinkedList<>();
    Stream<Tagesmittelwert> nochZuBetrachtendeWerte = werte.stream()
                                                          .filter((wert) -> !wert.istLücke());

    for(int i = 1; i <= Extremwert.topN; i++) {
      final Optional<Tagesmittelwert> nextMinimum = nochZuBetrachtendeWerte.findFirst();

      // findFirst consumes the stream, so it has to be rebuilt before filtering again
      nochZuBetrachtendeWerte = werte.stream()
                               .filter((wert) -> !wert.istLücke());

      if (nextMinimum.isPresent()) {
        minimaMitZeitabstand.add(nextMinimum.get());
        // Adds one filter per chosen minimum to the freshly rebuilt stream; each lambda captures
        // its own minimum, so every year already taken stays excluded.
        for (final Tagesmittelwert minimum : minimaMitZeitabstand) {
          nochZuBetrachtendeWerte = nochZuBetrachtendeWerte.filter((wert) -> !istImGleichenNiedrigwasserjahr(wert, minimum));
        }
      } else {
        // Once nothing is left, later rounds find no value, and the result holds fewer than topN
        // entries.
        nochZuBetrachtendeWerte = Stream.empty();
      }
    }

    return minimaMitZeitabstand;
  }

  /**
   * The window comes from t1 alone: from April 1 of its low-water year up to April 1 of the next
   * year.
   */
  private boolean istImGleichenNiedrigwasserjahr(final TimestampedValue t1, final TimestampedValue t2) {
    // January to March belong to the year that began the previous April, so a February value of
    // year Y opens the window on April 1 of Y-1. The zone of t1 is kept.
    final DateTime anfangNjahr = new DateTime(t1.timestamp().getMonthOfYear() >= 4 ? t1.timestamp().getYear() : t1.timestamp().getYear() - 1, 4, 1, 0,0, t1.timestamp().getZone());
    // exclusive end, so that March 31 still belongs to the low-water year
    final DateTime endeNjahr = new DateTime(anfangNjahr.getYear() + 1, 4, 1, 0, 0, anfangNjahr.getZone());

    return new Interval(anfangNjahr, endeNjahr).contains(t2.timestamp());
  }

  /**
   * Looks up the secondary daily-mean series for the calendar day of time; the result is empty
   * when that day has no entry.
   */
  public Optional<Tagesmittelwert> extremWasserstandN(final DateTime time) {
    return tagesmittelwerteW.get()
                            .ofDay(new Day(time));
  }

  public Optional<Scheitelwert> extremWasserstandH(final DateTime time) {
    return scheitelwerteW.get()
                         .ofDay(new Day(time));
  }

  public List<Scheitelwert> extremwerteH(final YearsRange<? extends Year> range) {
   return scheitelwerte.extremwerteH(range);
  }

  /**
   * Hochwasser reads the secondary peak series, and every other kind reads the secondary
   * daily-mean series; both give centimetres.
   */
  Optional<ComparableQuantity<Length>> extremWasserstandInSpalte(final DateTime zeitpunkt, final ExtremwerteRenderModel.HochOderNiedrigwasser hochOderNiedrigwasser) {
    if(hochOderNiedrigwasser.equals(ExtremwerteRenderModel.HochOderNiedrigwasser.Hochwasser)) {
      final Optional<Scheitelwert> wasserstandBeiScheitelwert = extremWasserstandH(zeitpunkt);
      return wasserstandBeiScheitelwert.map((scheitelwert) -> Quantities.getQuantity(scheitelwert.wert(), MetricPrefix.CENTI(Units.METRE)));
    } else {
      final Optional<Tagesmittelwert> wasserstandBeiTagesmittelwert = extremWasserstandN(zeitpunkt);
      // A gap still yields a present Optional holding NaN centimetres, so callers can tell a gap
      // apart from a missing day.
      return wasserstandBeiTagesmittelwert.map((tagesmittelwert) -> Quantities.getQuantity(tagesmittelwert.istLücke() ? Double.NaN : tagesmittelwert.wert(), MetricPrefix.CENTI(Units.METRE)));
    }
  }
}
