/*
 * Each constant carries a string key, and the lookup turns a key back into its constant.
 */
package luwa.marlin.ship_library.model;

import java.util.Optional;

public enum JahrbuchModus {

  analog("analog"),
  nachRichtlinie("nach_richtlinie");

  private final String key;

  JahrbuchModus(String key) {
    this.key = key;
  }

  public static Optional<JahrbuchModus> fromKey(String key) {
    for (JahrbuchModus modus : values()) {
      // A null key never matches, so the lookup returns empty rather than throwing.
      if (modus.key.equals(key)) {
        return Optional.of(modus);
      }
    }

    return Optional.empty();
  }
}
