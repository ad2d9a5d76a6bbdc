/*
 * Holds the W/Q value list of one measuring station under a name. The list passed to the
 * constructor is stored and returned by werte() as the same reference, not a copy.
 */
package luwa.marlin.ship_library.model;

import java.util.List;

import luwa.marlin.ship_library.model.value.WQWert;

public class Abflusskurve {

  private final long messstellenNummer;
  private final String name;
  private final List<WQWert> werte;

  public Abflusskurve(long messstellenNummer, String name, List<WQWert> werte) {
    this.messstellenNummer = messstellenNummer;
    this.name = name;
    this.werte = werte;
  }

  public long messstellenNummer() {
    return messstellenNummer;
  }

  public String name() {
    return name;
  }

  public List<WQWert> werte() {
    return werte;
  }
}
