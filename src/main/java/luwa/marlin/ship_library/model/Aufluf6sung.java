/*
 * Maps each time resolution to the short key used to select it: raw 15-minute values, hourly means
 * or daily means.
 */
package luwa.marlin.ship_library.model;

import java.util.Arrays;

public enum Aufluf6sung {
  stunden15MinutenMittel("raw"),
  stundenmittel("1h"),
  tagesmittel("1d");

  private final String key;

  Aufluf6sung(String key) {
    this.key = key;
  }

  public String key() {
    return key;
  }

  public static Aufluf6sung fromKey(String key) {
    // Matches the key exactly and case-sensitively; an unknown or null key returns null, not an
    // empty Optional.
    return Arrays.stream(values()).filter(auflösung -> auflösung.key().equals(key)).findFirst().orElse(null);
  }
}
