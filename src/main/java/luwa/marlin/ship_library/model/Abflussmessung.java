/*
 * Holds the raw values of one discharge measurement: time, mean water level, discharge,
 * cross-section, width, mean velocity, status and text fields, and optional computed results. All
 * fields are final and set once by the constructor. The only conversion is the timestamp, which
 * arrives as a Joda DateTime and is stored and returned as a ZonedDateTime.
 */
package luwa.marlin.ship_library.model;

import java.time.ZonedDateTime;
import java.util.Optional;

import javax.measure.Quantity;
import javax.measure.quantity.Area;
import javax.measure.quantity.Length;
import javax.measure.quantity.Speed;

import luwa.marlin.ship_library.model.units.Abfluss;
import luwa.marlin.ship_library.model.value.TimestampedValue;

import org.joda.time.DateTime;

public class Abflussmessung {

  private final ZonedDateTime at;
  /**
   * W_m is read through mittlererWasserstand(), b through wasserspiegelbreite() and v_m through
   * mittlereFließgeschwindigkeit().
   */
  private final Quantity<Length> W_m;
  private final Quantity<Abfluss> Q;
  private final Quantity<Area> A;
  private final Quantity<Length> b;
  private final Quantity<Speed> v_m;
  /**
   * checkStatus, quality, placeOfMeasurement, comment and specifics are read through prüfstatus(),
   * qualität(), messort(), bemerkung() and besondereUferSohleigenschaften().
   */
  private final String checkStatus;
  private final String quality;
  private final Messart messart;
  private final String placeOfMeasurement;
  private final String comment;
  private final String specifics;
  private final Optional<AbflussmessungErgebnisse> ergebnisse;

  /**
   * Arguments are positional, and several share a type: W_m and b are both lengths, and five of
   * them are strings in a row. Swapping two of them still compiles and silently mixes up the
   * values.
   */
  public Abflussmessung(
    DateTime at,
    Quantity<Length> W_m,
    Quantity<Abfluss> Q,
    Quantity<Area> A,
    Quantity<Length> b,
    Quantity<Speed> v_m,
    String checkStatus,
    String quality,
    Messart messart,
    String placeOfMeasurement,
    String comment,
    String specifics,
    Optional<AbflussmessungErgebnisse> ergebnisse) {

    // The Joda timestamp is converted once here by TimestampedValue, so messzeitpunkt() returns
    // the converted ZonedDateTime and never the original DateTime.
    this.at = TimestampedValue.jodaDateTimeToZonedDateTime(at);
    this.W_m = W_m;
    this.Q = Q;
    this.A = A;
    this.b = b;
    this.v_m = v_m;
    this.checkStatus = checkStatus;
    this.quality = quality;
    this.messart = messart;
    this.placeOfMeasurement = placeOfMeasurement;
    this.comment = comment;
    this.specifics = specifics;
    this.ergebnisse = ergebnisse;
  }

  public ZonedDateTime messzeitpunkt() {
    return at;
  }

  /**
   * Gibt den mittleren Wasserstand zum Zeitpunkt der Messung an.
   */
  public Quantity<Length> mittlererWasserstand() {
    return W_m;
  }

  public Quantity<Abfluss> durchfluss() {
    return Q;
  }

  public Quantity<Area> durchflussquerschnitt() {
    return A;
  }

  public Quantity<Length> wasserspiegelbreite() {
    return b;
  }

  /**
   * Gibt die mittlere Fließgeschwindigkeit zum Zeitpunkt der Messung an.
   */
  public Quantity<Speed> mittlereFließgeschwindigkeit() {
    return v_m;
  }

  public String prüfstatus() {
    return checkStatus;
  }

  public String qualität() {
    return quality;
  }

  public Messart messart() {
    return messart;
  }

  public String messort() {
    return placeOfMeasurement;
  }

  public String bemerkung() {
    return comment;
  }

  public String besondereUferSohleigenschaften() {
    return specifics;
  }

  public Optional<AbflussmessungErgebnisse> ergebnisse() {
    return ergebnisse;
  }
}
