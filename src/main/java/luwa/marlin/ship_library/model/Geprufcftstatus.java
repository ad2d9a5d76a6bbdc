/*
 * Lists three review states, each carrying a display text equal to its constant name.
 */
package luwa.marlin.ship_library.model;

public enum Geprufcftstatus {
  geprüft("geprüft"), teilgeprüft("teilgeprüft"), ungeprüft("ungeprüft");

  private final String beschreibung;

  Geprufcftstatus(final String beschreibung) {
    this.beschreibung = beschreibung;
  }

  public String beschreibung() {
    return beschreibung;
  }
}
