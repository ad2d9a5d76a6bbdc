/*
 * Records a processed time range together with when and how it was processed. It can also check
 * whether another range covers it entirely.
 */
package luwa.marlin.ship_library.model;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class BearbeiteterZeitbereich {

  private final Interval zeitbereich;
  private final DateTime bearbeitungsdatum;
  private final Bearbeitungstyp typ;

  public BearbeiteterZeitbereich(Interval zeitbereich, DateTime bearbeitungsdatum, Bearbeitungstyp typ) {
    this.zeitbereich = zeitbereich;
    this.bearbeitungsdatum = bearbeitungsdatum;
    this.typ = typ;
  }

  public Interval zeitbereich() {
    return zeitbereich;
  }

  /**
   * Gibt das Bearbeitungsdatum des Zeitbereichs an.
   */
  public DateTime bearbeitungsdatum() {
    return bearbeitungsdatum;
  }

  /**
   * Gibt an, auf welche Weise der Zeitbereich bearbeitet wurde.
   */
  public Bearbeitungstyp typ() {
    return typ;
  }

  public boolean istÜbernommenAusRedundanz() {
    return typ == Bearbeitungstyp.übernommenAusRedundanz;
  }

  @Override
  public String toString() {
    return zeitbereich().toString();
  }

  /**
   * True only if one single interval contains the whole range; coverage pieced together from
   * several does not count. Example: 10:00–12:00 against 09:00–11:00 and 11:00–13:00 gives false.
   * An empty iterable gives false.
   */
  public boolean isCompletelyCoveredByAnyOf(Iterable<Interval> intervals) {

    for (Interval otherInterval : intervals) {

      if (otherInterval.contains(zeitbereich)) {
        return true;
      }
    }

    return false;
  }
}
