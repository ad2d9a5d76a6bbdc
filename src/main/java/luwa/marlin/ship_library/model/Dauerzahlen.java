/*
 * Chooses which durations in days a duration table uses: NachDGJ uses the fixed DGJ selection, and
 * AlleTage uses every day of the year. Each constant answers for a given year, where a leap year
 * adds 365, and for a common year. The DGJ lists here are private copies built the same way as
 * those in Dauertabelle.
 */
package luwa.marlin.ship_library.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import luwa.marlin.ship_library.model.year.Year;

public enum Dauerzahlen {

  /**
   * Returns the same shared list instances on every call.
   */
  NachDGJ {
    @Override
    public List<Integer> dauerzahlenInTagen(Year year) {
      if (year.istSchaltjahr()) {
        return dauerzahlenSchaltjahrInTagen;
      } else {
        return dauerzahlenGemeinjahrInTagen;
      }
    }

    @Override
    public List<Integer> dauerzahlenInTagenImGemeinjahr() {
      return dauerzahlenGemeinjahrInTagen;
    }
  },
  /**
   * Delegates to Dauertabelle, so each call builds a new descending list of 365 or 366 entries.
   */
  AlleTage {
    @Override
    public List<Integer> dauerzahlenInTagen(Year year) {
      return year.istSchaltjahr() ?
          Dauertabelle.alleUnterschreitungsdauernInTagenImSchaltjahr() :
          Dauertabelle.alleUnterschreitungsdauernInTagenImGemeinjahr();
    }

    @Override
    public List<Integer> dauerzahlenInTagenImGemeinjahr() {
      return Dauertabelle.alleUnterschreitungsdauernInTagenImGemeinjahr();
    }
  };

  public abstract List<Integer> dauerzahlenInTagen(Year year);

  public abstract List<Integer> dauerzahlenInTagenImGemeinjahr();

  /**
   * These fields are initialized after the constants, but they are read only when a method runs,
   * so they are already set by then.
   */
  private static final List<Integer> dauerzahlenGemeinjahrInTagen = makeDays();
  private static final List<Integer> dauerzahlenSchaltjahrInTagen = makeLeapYearDays();

  private static List<Integer> makeLeapYearDays() {
    List<Integer> tage = new ArrayList<>(makeDays());
    tage.add(0, 365);
    return tage;
  }

  private static List<Integer> makeDays() {
    List<Integer> result = Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15, 20, 25, 30, 40, 50,
        60, 70, 90, 100, 110, 120, 130, 150, 182, 200, 210, 240, 270, 300, 320, 330, 340, 350,
        356, 357, 358, 359, 360, 361, 362, 363, 364);
    result.sort(Collections.reverseOrder());
    return result;
  }
}
