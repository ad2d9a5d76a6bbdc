package luwa.marlin.ship_library.model;

/**
 * Of these, only übernommenAusRedundanz is tested for by BearbeiteterZeitbereich.
 */
public enum Bearbeitungstyp {
  /**
   * Der Zeitbereich wurde nicht echt bearbeitet, sondern aus einer redundanten Messstelle übernommen.
   */
  übernommenAusRedundanz,

  /**
   * Der Zeitbereich wurde gelöscht.
   */
  gelöscht,

  /**
   * Der Zeitbereich wurde echt bearbeitet.
   */
  echteBearbeitunug
}
