/*
 * Holds one extreme value with its timestamp and whether it belongs to the W or Q side. The
 * constructor used fixes the side: the one-argument form is W with no extra data, and the
 * three-argument form is Q with an optional Spende and water level. The accessors for those extras
 * throw on the W side. The unit-specific getters additionally throw when the stored quantity has
 * an unexpected unit.
 */
package luwa.marlin.ship_library.model;

import java.util.Optional;

import javax.measure.MetricPrefix;
import javax.measure.Quantity;
import javax.measure.quantity.Length;

import luwa.marlin.ship_library.model.units.Abflussspende;
import luwa.marlin.ship_library.model.units.Units;
import luwa.marlin.ship_library.model.value.TimestampedValue;

import org.joda.time.DateTime;

public class Extremwert {

  public static final int topN = 10;
  private final TimestampedValue wert;
  private final AbflussOderWasserstand QoderW;
  private final Optional<? extends Quantity<Length>> wasserstand;
  private final Optional<? extends Quantity<Abflussspende>> spende;

  public Extremwert(TimestampedValue wert) {
    this.QoderW = AbflussOderWasserstand.W;
    this.wert = wert;
    this.wasserstand = Optional.empty();
    this.spende = Optional.empty();
  }

  public Extremwert(
      TimestampedValue wert, Optional<? extends Quantity<Abflussspende>> spende,
      Optional<? extends Quantity<Length>> wasserstand) {

    this.QoderW = AbflussOderWasserstand.Q;
    this.wert = wert;
    this.wasserstand = wasserstand;
    this.spende = spende;
  }

  public Optional<Double> wert() {
    return wert.vielleichtWert();
  }

  public DateTime datum() {
    return wert.timestamp();
  }

  public AbflussOderWasserstand QoderW() {
    return QoderW;
  }

  public Optional<? extends Quantity<Length>> wasserstand() {
    if (QoderW.equals(AbflussOderWasserstand.W)) {
      throw new IllegalStateException(
          "Extremwert auf W-Seite hat keine zusätzliche Angabe des Wasserstandes.");
    }
    return wasserstand;
  }

  public Optional<? extends Quantity<Abflussspende>> spende() {
    if (QoderW.equals(AbflussOderWasserstand.W)) {
      throw new IllegalStateException(
          "Extremwert auf W-Seite hat keine Angabe der Spende.");
    }
    return spende;
  }

  /**
   * Empty when no Spende is stored. A Spende in any unit other than
   * LITRE_PER_SECOND_PER_SQUARE_KILOMETRE throws instead of being converted, and on the W side
   * spende() already throws.
   */
  public Optional<Double> SpendeInLiterProQuadratkilometer() {
    if (spende().isEmpty()) {
      return Optional.empty();
    } else {
      if (!spende().get().getUnit().equals(
          Units.LITRE_PER_SECOND_PER_SQUARE_KILOMETRE)) {
        throw new IllegalStateException(
            "wrong unit for Spende: " + spende().get().getUnit());
      } else {
        return Optional.of(spende().get().getValue().doubleValue());
      }
    }
  }

  /**
   * Same pattern for the water level: only centimetres are accepted, and no conversion takes
   * place.
   */
  public Optional<Double> WasserstandInCm() {
    if (wasserstand().isPresent()) {
      Quantity<Length> wasserstand = this.wasserstand().get();
      if (!wasserstand.getUnit().equals(
          MetricPrefix.CENTI(tech.units.indriya.unit.Units.METRE))) {
        throw new IllegalStateException("wrong unit for Wasserstand: " + wasserstand.getUnit());
      }
      return Optional.of(wasserstand.getValue().doubleValue());
    } else {
      return Optional.empty();
    }
  }
}
