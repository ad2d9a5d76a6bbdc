/*
 * Holds a Joda time range with a grid step in minutes, exposed as von, bis and rasterMinuten; the
 * range is not checked in any way.
 */
package luwa.marlin.ship_library.model;

import org.joda.time.DateTime;

public class Aufluf6sungsZeitbereich {

  private final DateTime from;
  private final DateTime to;
  private final int minutes;

  public Aufluf6sungsZeitbereich(DateTime from, DateTime to, int minutes) {
    this.from = from;
    this.to = to;
    this.minutes = minutes;
  }

  public DateTime von() {
    return from;
  }

  public DateTime bis() {
    return to;
  }

  public int rasterMinuten() {
    return minutes;
  }
}
