/*
 * Pairs the time from which a discharge zero point holds with the water level W it corresponds to;
 * both values are set once and only returned.
 */
package luwa.marlin.ship_library.model;

import java.time.ZonedDateTime;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

public class Abflussnullpunkt {

  private final ZonedDateTime gültigVon;
  private final Quantity<Length> abflussnullpunktEntwprichtW;

  public Abflussnullpunkt(ZonedDateTime gültigVon, Quantity<Length> abflussnullpunktEntwprichtW) {
    this.gültigVon = gültigVon;
    this.abflussnullpunktEntwprichtW = abflussnullpunktEntwprichtW;
  }

  public ZonedDateTime gültigVon() {
    return gültigVon;
  }

  public Quantity<Length> abflussnullpunktEntwprichtW() {
    return abflussnullpunktEntwprichtW;
  }
}
