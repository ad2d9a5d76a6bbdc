/*
 * Holds a remark text for one station together with the start and end times it applies to. The
 * order of von and bis is not checked.
 */
package luwa.marlin.ship_library.model;

import java.time.ZonedDateTime;

public class BemerkungstextDGJMessstellenSpezifisch {

  private final ZonedDateTime von;
  private final ZonedDateTime bis;
  private final String text;

  public BemerkungstextDGJMessstellenSpezifisch(ZonedDateTime von, ZonedDateTime bis, String text) {
    this.von = von;
    this.bis = bis;
    this.text = text;
  }

  public ZonedDateTime von() {
    return von;
  }

  public ZonedDateTime bis() {
    return bis;
  }

  public String text() {
    return text;
  }
}
