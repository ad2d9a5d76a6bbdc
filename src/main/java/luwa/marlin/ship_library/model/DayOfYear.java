/*
 * Month and day of a Joda DateTime, without year or time, as a value key: two instances are equal
 * when both match, e.g. 29 February of any year.
 */
package luwa.marlin.ship_library.model;

import org.joda.time.DateTime;

public class DayOfYear {

  private final int month;
  private final int day;

  public DayOfYear(DateTime ts) {
    this.month = ts.getMonthOfYear();
    this.day = ts.getDayOfMonth();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    DayOfYear dayOfYear = (DayOfYear) o;
    if (month != dayOfYear.month) return false;
    return day == dayOfYear.day;
  }

  @Override
  public int hashCode() {
    int result = month;
    result = 31 * result + day;
    return result;
  }
}
