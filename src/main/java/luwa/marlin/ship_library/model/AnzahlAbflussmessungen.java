/*
 * Keeps the number of discharge measurements per measuring station together with the station's
 * descriptive fields. Entries are indexed by station number in a map, so lookups go by number and
 * not by position.
 */
package luwa.marlin.ship_library.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class AnzahlAbflussmessungen {
  /**
   * A read-only record of one station's master data and its measurement count; the number of
   * measurements is stored as given and not computed here.
   */
  public static class Eintrag {

    private final long messstellenNummer;
    private final String standort;
    private final String gewässer;
    private final String messnetz;
    private final String eigentümer;
    private final String betreiber;
    private final String pegeltyp;
    private final long anzahlMessungen;

    /**
     * Six string parameters follow each other, so a swapped standort, gewässer or betreiber still
     * compiles.
     */
    public Eintrag(
        long messstellenNummer,
        String standort,
        String gewässer,
        String messnetz,
        String eigentümer,
        String betreiber,
        String pegeltyp,
        long anzahlMessungen) {

      this.messstellenNummer = messstellenNummer;
      this.standort = standort;
      this.gewässer = gewässer;
      this.messnetz = messnetz;
      this.eigentümer = eigentümer;
      this.betreiber = betreiber;
      this.pegeltyp = pegeltyp;
      this.anzahlMessungen = anzahlMessungen;
    }

    public long messstellenNummer() {
      return messstellenNummer;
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

    public String pegeltyp() {
      return pegeltyp;
    }

    public long anzahlMessungen() {
      return anzahlMessungen;
    }
  }

  private final Map<Long, Eintrag> einträge = new HashMap<>();

  public void add(Eintrag eintrag) {
    // Keyed by station number, so a second entry with the same number replaces the first without
    // warning.
    einträge.put(eintrag.messstellenNummer(), eintrag);
  }

  /**
   * Returns empty when no entry was added for the number, instead of null.
   */
  public Optional<Eintrag> für(long messstellenNummer) {
    return Optional.ofNullable(einträge.get(messstellenNummer));
  }
}
