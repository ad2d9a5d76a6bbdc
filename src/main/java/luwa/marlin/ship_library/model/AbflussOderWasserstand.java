/*
 * Describes the two kinds of gauge series, water level W and discharge Q, each with its own unit
 * text, symbol, plural name, data name and matching Parameter. Callers go from Parameter to this
 * enum with fromParameter and from a lower-case key with fromString, and back with toParameter.
 */
package luwa.marlin.ship_library.model;

import luwa.marlin.wasserstand.WasserstandBezugshuf6he;

public enum AbflussOderWasserstand {

  /**
   * Both unit methods pass the reference height straight to the static helpers of
   * WasserstandBezugshuf6he, so the unit text depends on the height given.
   */
  W {
    @Override
    public Parameter toParameter() {
      return Parameter.w;
    }

    @Override
    public String einheitKurz(WasserstandBezugshuf6he wasserstandBezugshöhe) {
      return WasserstandBezugshuf6he.einheitKurz(wasserstandBezugshöhe);
    }

    @Override
    public String einheitLang(WasserstandBezugshuf6he wasserstandBezugshöhe) {
      return WasserstandBezugshuf6he.einheitLang(wasserstandBezugshöhe);
    }

    @Override
    public String symbol() {
      return "W";
    }

    @Override
    public String namePlural() {
      return "Wasserstände";
    }

    @Override
    public String datenname() {
      return "Wasserstandsdaten";
    }
  },

  /**
   * Q ignores the reference height and always answers "m³/s"; einheitLang reuses einheitKurz, so
   * the short and long forms are the same text.
   */
  Q {
    @Override
    public Parameter toParameter() {
      return Parameter.q;
    }

    @Override
    public String einheitKurz(WasserstandBezugshuf6he wasserstandBezugshöhe) {
      return "m³/s";
    }

    @Override
    public String einheitLang(WasserstandBezugshuf6he wasserstandBezugshöhe) {
      return einheitKurz(wasserstandBezugshöhe);
    }

    @Override
    public String symbol() {
      return "Q";
    }

    @Override
    public String namePlural() {
      return "Abflüsse";
    }

    @Override
    public String datenname() {
      return "Abflussdaten";
    }
  };

  public abstract String datenname();

  public abstract String symbol();

  public abstract String namePlural();

  public abstract Parameter toParameter();

  public abstract String einheitKurz(WasserstandBezugshuf6he wasserstandBezugshöhe);

  public abstract String einheitLang(WasserstandBezugshuf6he wasserstandBezugshöhe);

  /**
   * Inverse of toParameter: q gives Q and w gives W. Any value not matched falls through to the
   * IllegalArgumentException, and a null argument fails earlier with a NullPointerException from
   * the enum switch.
   */
  public static AbflussOderWasserstand fromParameter(Parameter p) {

    switch (p) {
      case q: return Q;
      case w: return W;
    }

    throw new IllegalArgumentException("Unexpected value: " + p);
  }

  /**
   * Only the exact lower-case keys "q" and "w" match, so "Q" or "W" throw
   * IllegalArgumentException; a null string throws NullPointerException from the string switch.
   */
  public static AbflussOderWasserstand fromString(String s) {

    switch (s) {
      case "q": return Q;
      case "w": return W;
    }

    throw new IllegalArgumentException("Unexpected value: " + s);
  }
}
