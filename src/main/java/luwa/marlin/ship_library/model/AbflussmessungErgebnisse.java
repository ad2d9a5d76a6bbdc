/*
 * Holds the computed results of one discharge measurement: discharge, cross-section, velocities,
 * water levels, channel geometry, the Manning-Strickler value, method texts and when the
 * calculation was done. Almost every getter returns its stored field. Two methods derive values:
 * mittlereGerinnetiefe divides the cross-section by the water-surface width, and the velocity
 * ratio method divides two speeds after converting both to metres per second. Only abflussspende
 * and the two proportions are Optional; all other quantities are plain references. The derived
 * methods call them without checks.
 */
package luwa.marlin.ship_library.model;

import java.time.ZonedDateTime;
import java.util.Optional;

import javax.measure.Quantity;
import javax.measure.quantity.Area;
import javax.measure.quantity.Length;
import javax.measure.quantity.Speed;

import luwa.marlin.ship_library.model.units.Abfluss;
import luwa.marlin.ship_library.model.units.Abflussspende;
import luwa.marlin.ship_library.model.units.ProfilwertNachManningStrickler;

import tech.units.indriya.unit.Units;

/**
 * Ergebnisse aus einer Abflussmessung.
 */
public class AbflussmessungErgebnisse {

  private final Quantity<Abfluss> abfluss;
  private final Quantity<Area> durchflussquerschnitt;
  private final Quantity<Speed> mittlereFließgeschwindigkeit;
  private final Quantity<Speed> maximaleOberflächengeschwindigkeit;
  private final Quantity<Speed> mittlereOberflächengeschwindigkeit;
  private final Quantity<Length> wasserspiegelbreite;
  /**
   * Optional because a discharge per catchment area is not always present; the other quantity
   * fields have no such wrapper.
   */
  private final Optional<Quantity<Abflussspende>> abflussspende;
  private final Quantity<Length> mittlererWasserstand;
  private final Quantity<Length> minimalerWasserstand;
  private final Quantity<Length> maximalerWasserstand;
  private final Quantity<Length> benetzterUmfang;
  private final Quantity<Length> hydraulischerRadius;
  private final Quantity<Length> maximaleTiefe;
  private final Quantity<ProfilwertNachManningStrickler> profilwertNachManningStrickler;
  private final String berechnungsverfahren;
  private final String methodeFürEinpunktmessungen;
  private final String methodeFürZweipunktmessungen;
  /**
   * Flag passed in by the caller; no method here reads it except toString.
   */
  private final boolean importiert;
  private final ZonedDateTime berechnungszeitpunkt;
  /**
   * Plain doubles in an Optional; no range such as 0 to 1 is checked when they are stored or read.
   */
  private final Optional<Double> anteilFlächeErfasst;
  private final Optional<Double> anteilÜberSohleNichtErfasst;

  /**
   * The parameter order differs from the field order: abflussspende comes after
   * maximalerWasserstand. The minimum, mean and maximum water levels, benetzterUmfang,
   * hydraulischerRadius and maximaleTiefe are all lengths, so a wrong position still compiles.
   */
  public AbflussmessungErgebnisse(
      Quantity<Abfluss> abfluss,
      Quantity<Area> durchflussquerschnitt,
      Quantity<Speed> mittlereFließgeschwindigkeit,
      Quantity<Speed> maximaleOberflächengeschwindigkeit,
      Quantity<Speed> mittlereOberflächengeschwindigkeit,
      Quantity<Length> wasserspiegelbreite,
      Quantity<Length> mittlererWasserstand,
      Quantity<Length> minimalerWasserstand,
      Quantity<Length> maximalerWasserstand,
      Optional<Quantity<Abflussspende>> abflussspende,
      Quantity<Length> benetzterUmfang,
      Quantity<Length> hydraulischerRadius,
      Quantity<Length> maximaleTiefe,
      Quantity<ProfilwertNachManningStrickler> profilwertNachManningStrickler,
      String berechnungsverfahren,
      String methodeFürEinpunktmessungen,
      String methodeFürZweipunktmessungen,
      boolean importiert,
      ZonedDateTime berechnungszeitpunkt,
      Optional<Double> anteilFlächeErfasst,
      Optional<Double> anteilÜberSohleNichtErfasst) {

    this.abfluss = abfluss;
    this.durchflussquerschnitt = durchflussquerschnitt;
    this.mittlereFließgeschwindigkeit = mittlereFließgeschwindigkeit;
    this.maximaleOberflächengeschwindigkeit = maximaleOberflächengeschwindigkeit;
    this.mittlereOberflächengeschwindigkeit = mittlereOberflächengeschwindigkeit;
    this.wasserspiegelbreite = wasserspiegelbreite;
    this.mittlererWasserstand = mittlererWasserstand;
    this.minimalerWasserstand = minimalerWasserstand;
    this.maximalerWasserstand = maximalerWasserstand;
    this.abflussspende = abflussspende;
    this.benetzterUmfang = benetzterUmfang;
    this.hydraulischerRadius = hydraulischerRadius;
    this.maximaleTiefe = maximaleTiefe;
    this.profilwertNachManningStrickler = profilwertNachManningStrickler;
    this.berechnungsverfahren = berechnungsverfahren;
    this.methodeFürEinpunktmessungen = methodeFürEinpunktmessungen;
    this.methodeFürZweipunktmessungen = methodeFürZweipunktmessungen;
    this.importiert = importiert;
    this.berechnungszeitpunkt = berechnungszeitpunkt;
    this.anteilFlächeErfasst = anteilFlächeErfasst;
    this.anteilÜberSohleNichtErfasst = anteilÜberSohleNichtErfasst;
  }

  /**
   * Gibt den Zeitpunkt der Berechnung an.
   */
  public ZonedDateTime berechnungszeitpunkt() {
    return berechnungszeitpunkt;
  }

  /**
   * Gibt den für den Abfluss relevanten Querschnitt an.
   */
  public Quantity<Area> durchflussquerschnitt() {
    return durchflussquerschnitt;
  }

  /**
   * Gibt den Abfluss im Gewässer bei dem analysierten Wasserstand an.
   */
  public Quantity<Abfluss> abfluss() {
    return abfluss;
  }

  /**
   * Die Wasserspiegelbreite.
   */
  public Quantity<Length> wasserspiegelbreite() {
    return wasserspiegelbreite;
  }

  /**
   * Die mittlere Gerinnetiefe als Quotient aus Durchflussquerschnitt und Wasserspiegelbreite; leer, wenn die
   * Wasserspiegelbreite 0 ist.
   */
  public Optional<Quantity<Length>> mittlereGerinnetiefe() {

    // Checks the raw number in whatever unit the width carries, and only for exact zero (-0.0
    // counts as zero too). A width of 0.0001 m passes and yields a very large depth. A null width
    // throws NullPointerException here.
    if (0.0 == wasserspiegelbreite().getValue().doubleValue()) {
      return Optional.empty();
    }

    // Area divided by length gives a length, which asType makes explicit. Example: a cross-section
    // of 12 m² over a width of 4 m gives a mean depth of 3 m.
    return Optional.of(durchflussquerschnitt().divide(wasserspiegelbreite()).asType(Length.class));
  }

  /**
   * Die mittlere Fließgeschwindigkeit.
   */
  public Quantity<Speed> mittlereFließgeschwindigkeit() {
    return mittlereFließgeschwindigkeit;
  }

  /**
   * Die maximale Oberflächengeschwindigkeit.
   */
  public Quantity<Speed> maximaleOberflächengeschwindigkeit() {
    return maximaleOberflächengeschwindigkeit;
  }

  /**
   * Die mittlere Oberflächengeschwindigkeit.
   */
  public Quantity<Speed> mittlereOberflächengeschwindigkeit() {
    return mittlereOberflächengeschwindigkeit;
  }

  /**
   * Das Verhältnis zwischen der mittleren Fließgeschwindigkeit und der mittleren Oberflächengeschwindigkeit.
   */
  public double verhältnisMittlereFließgeschwindigkeitZuMittlereOberflächengeschwindigkeit() {
    // Both speeds are converted to m/s first, so mixed units compare correctly. Example: 0.8 m/s
    // over 3.6 km/h (1 m/s) gives 0.8. Because this is double division, a surface velocity of zero
    // gives Infinity, or NaN when both are zero, and no exception.
    return
      mittlereFließgeschwindigkeit().to(Units.METRE_PER_SECOND).getValue().doubleValue() /
      mittlereOberflächengeschwindigkeit().to(Units.METRE_PER_SECOND).getValue().doubleValue();
  }

  /**
   * Der mittlere Wasserstand.
   */
  public Quantity<Length> mittlererWasserstand() {
    return mittlererWasserstand;
  }

  /**
   * Der minimale Wasserstand.
   */
  public Quantity<Length> minimalerWasserstand() {
    return minimalerWasserstand;
  }

  /**
   * Der maximale Wasserstand.
   */
  public Quantity<Length> maximalerWasserstand() {
    return maximalerWasserstand;
  }

  /**
   * Der Abfluss bezogen auf das Einzugsgebiet.
   */
  public Optional<Quantity<Abflussspende>> abflussspende() {
    return abflussspende;
  }

  /**
   * Der benetzte Umfang an der Messstelle.
   */
  public Quantity<Length> benetzterUmfang() {
    return benetzterUmfang;
  }

  /**
   * Der hydraulische Radius an der Messstelle.
   */
  public Quantity<Length> hydraulischerRadius() {
    return hydraulischerRadius;
  }

  /**
   * Die maximale Tiefe an der Messstelle.
   */
  public Quantity<Length> maximaleTiefe() {
    return maximaleTiefe;
  }

  /**
   * Der Profilwert nach Manning-Strickler.
   */
  public Quantity<ProfilwertNachManningStrickler> profilwertNachManningStrickler() {
    return profilwertNachManningStrickler;
  }

  public String berechnungsverfahren() {
    return berechnungsverfahren;
  }

  public String methodeFürEinpunktmessungen() {
    return methodeFürEinpunktmessungen;
  }

  public String methodeFürZweipunktmessungen() {
    return methodeFürZweipunktmessungen;
  }

  public boolean importiert() {
    return importiert;
  }

  public Optional<Double> anteilFlächeErfasst() {
    return anteilFlächeErfasst;
  }

  public Optional<Double> anteilÜberSohleNichtErfasst() {
    return anteilÜberSohleNichtErfasst;
  }

  @Override
  public String toString() {
    // Builds a multi-line text with one tab-indented line per field. Quantities print through
    // their own toString, and Optional fields print in Optional's form, for example
    // Optional.empty. importiert and berechnungszeitpunkt come last, unlike the field order.
    StringBuilder builder = new StringBuilder();
    builder
        .append(getClass().getName())
        .append(" {\n")
        .append("\tabfluss: ").append(abfluss)
        .append("\n")
        .append("\tdurchflussquerschnitt: ").append(durchflussquerschnitt)
        .append("\n")
        .append("\tmittlereFließgeschwindigkeit: ").append(mittlereFließgeschwindigkeit)
        .append("\n")
        .append("\tmaximaleOberflächengeschwindigkeit: ").append(maximaleOberflächengeschwindigkeit)
        .append("\n")
        .append("\tmittlereOberflächengeschwindigkeit: ").append(mittlereOberflächengeschwindigkeit)
        .append("\n")
        .append("\twasserspiegelbreite: ").append(wasserspiegelbreite)
        .append("\n")
        .append("\tabflussspende: ").append(abflussspende)
        .append("\n")
        .append("\tmittlererWasserstand: ").append(mittlererWasserstand)
        .append("\n")
        .append("\tminimalerWasserstand: ").append(minimalerWasserstand)
        .append("\n")
        .append("\tmaximalerWasserstand: ").append(maximalerWasserstand)
        .append("\n")
        .append("\tbenetzterUmfang: ").append(benetzterUmfang)
        .append("\n")
        .append("\thydraulischerRadius: ").append(hydraulischerRadius)
        .append("\n")
        .append("\tmaximaleTiefe: ").append(maximaleTiefe)
        .append("\n")
        .append("\tprofilwertNachManningStrickler: ").append(profilwertNachManningStrickler)
        .append("\n")
        .append("\tberechnungsverfahren: ").append(berechnungsverfahren)
        .append("\n")
        .append("\tmethodeFürEinpunktmessungen: ").append(methodeFürEinpunktmessungen)
        .append("\n")
        .append("\tmethodeFürZweipunktmessungen: ").append(methodeFürZweipunktmessungen)
        .append("\n")
        .append("\tanteilFlächeErfasst: ").append(anteilFlächeErfasst)
        .append("\n")
        .append("\tanteilÜberSohleNichtErfasst: ").append(anteilÜberSohleNichtErfasst)
        .append("\n")
        .append("\timportiert: ").append(importiert)
        .append("\n")
        .append("\tberechnungszeitpunkt: ").append(berechnungszeitpunkt)
        .append("\n}");

    return builder.toString();
  }
}
