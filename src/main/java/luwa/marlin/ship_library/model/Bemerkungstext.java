/*
 * Holds one remark for a measuring station: its master data, the parameter and period it applies
 * to, the institution that wrote it, a type, a done flag and the text itself. Every field is final
 * and set once by the constructor.
 */
package luwa.marlin.ship_library.model;

import luwa.marlin.time.Interval;

public class Bemerkungstext {
  private final long messtellenNummer;
  private final String standort;
  private final String gewässer;
  private final String messnetz;
  private final String eigentümer;
  private final String betreiber;
  private final Parameter parameter;
  private final Interval zeitraum;
  private final String verfassendeInstitution;
  private final String typ;
  /**
   * Stored exactly as passed; nothing here changes it after construction.
   */
  private final boolean abgearbeitet;
  private final String text;

  /**
   * Fully positional with twelve arguments. standort, gewässer, messnetz, eigentümer and betreiber
   * are consecutive strings, as are verfassendeInstitution and typ, so a mix-up still compiles.
   */
  public Bemerkungstext(long messtellenNummer, String standort, String gewässer, String messnetz, String eigentümer, String betreiber, Parameter parameter, Interval zeitraum, String verfassendeInstitution, String typ, boolean abgearbeitet, String text) {
    this.messtellenNummer = messtellenNummer;
    this.standort = standort;
    this.gewässer = gewässer;
    this.messnetz = messnetz;
    this.eigentümer = eigentümer;
    this.betreiber = betreiber;
    this.parameter = parameter;
    this.zeitraum = zeitraum;
    this.verfassendeInstitution = verfassendeInstitution;
    this.typ = typ;
    this.abgearbeitet = abgearbeitet;
    this.text = text;
  }

  public long messtellenNummer() {
    return messtellenNummer;
  }

  public String standort() {
    return standort;
  }

  public String gewässer() {
    return gewässer;
  }

  public String messnetz() {
    return messnetz;
  }

  public String eigentümer() {
    return eigentümer;
  }

  public String betreiber() {
    return betreiber;
  }

  public Parameter parameter() {
    return parameter;
  }

  public Interval zeitraum() {
    return zeitraum;
  }

  public String verfassendeInstitution() {
    return verfassendeInstitution;
  }

  public String typ() {
    return typ;
  }

  public boolean abgearbeitet() {
    return abgearbeitet;
  }

  public String text() {
    return text;
  }
}
