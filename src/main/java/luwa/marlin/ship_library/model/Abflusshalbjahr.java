/*
 * Names the two half-years of a discharge year, winter and sommer.
 */
package luwa.marlin.ship_library.model;

public enum Abflusshalbjahr {
  winter,
  sommer;

  /**
   * An instance field, so each constant holds its own exception object, created when the enum is
   * initialised.
   */
  public final IllegalStateException MissingCaseInSwitch = new IllegalStateException("Missing case in switch on the enum 'Abflusshalbjahr'.");
}
