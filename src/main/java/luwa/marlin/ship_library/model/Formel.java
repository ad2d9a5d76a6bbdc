/*
 * Holds a signed sum of station series parsed from text such as "12-34". It evaluates the sum
 * either index by index over lists of timestamped values or day by day over daily-mean series. In
 * both cases a gap in any term makes that position a gap, and the overall factor scales the signed
 * sum.
 */
package luwa.marlin.ship_library.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import luwa.marlin.ship_library.model.value.Tagesmittelwert;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.model.year.Day;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class Formel {

  private final List<Summand> summands;

  private Formel(final List<Summand> summands) {
    this.summands = summands;
  }

  /**
   * Returns station numbers in formula order; a station used twice appears twice.
   */
  public List<Long> messstellenNummern() {
    return summands.stream()
                   .map(Summand::station)
                   .collect(Collectors.toList());
  }

  /**
   * Pairs values by list position, not by timestamp, and takes each result timestamp from the
   * first term's station. Example: terms +A and -B with values 100 and 30 and factor 0.5 give 0.5
   * * (100 - 30) = 35.
   */
  public List<? extends TimestampedValue> calculate(final Map<Long, List<? extends TimestampedValue>> values, final double factor) {
    // The output is as long as the shortest series among all terms, so extra tail values of longer
    // series are dropped.
    int length = values.get(summands.get(0).station()).size();
    for(final Summand s: summands) {
      if(values.get(s.station()).size() < length) {
        length = values.get(s.station()).size();
      }
    }

    final List<TimestampedValue> result = new ArrayList<>();
    for(int i = 0; i < length; i++) {
      double sum = 0;
      boolean isGap = false;
      for(final Summand s: summands) {
        // A gap sets the flag but the loop goes on; the partial sum is then discarded.
        if (values.get(s.station()).get(i).istLücke()) {
          isGap = true;
          continue;
        }
        sum += values.get(s.station()).get(i).wert() * s.factor();
      }
      if(isGap) {
        result.add(new TimestampedValue(values.get(summands.get(0).station()).get(i).timestamp()));
      } else {
        result.add(new TimestampedValue(values.get(summands.get(0).station()).get(i).timestamp(), factor * sum));
      }
    }

    return result;
  }


  /**
   * Walks from the interval start in one-day steps while the day is before the end, so the end day
   * itself is excluded. A day missing from any term's series, or a gap, gives a NaN mean.
   */
  public Tagesmittelwerte calculateDayMeans(final Interval interval, final Map<Long, Tagesmittelwerte> values, final double factor) {
    final Tagesmittelwerte result = new Tagesmittelwerte();

    for(DateTime day = interval.getStart(); day.isBefore(interval.getEnd()); day = day.plusDays(1)) {
      double sum = 0;
      boolean isGap = false;
      for (Summand s : summands) {
        final Optional<Tagesmittelwert> value = values.get(s.station()).ofDay(new Day(day));
        if (value.isEmpty() || value.get().istLücke()) {
          isGap = true;
          continue;
        }
        sum += value.get().wert() * s.factor();
      }

      result.add(new Tagesmittelwert(day, isGap ? Double.NaN : sum * factor));
    }

    return result;
  }


  private static class Summand {

    private final double factor;
    private final long station;

    private Summand(final double factor, final long station) {
      this.factor = factor;
      this.station = station;
    }

    public double factor() {
      return factor;
    }

    public long station() {
      return station;
    }
  }


  public static Formel parse(final String f) {
    final List<Summand> summands = new ArrayList<>();
    // Each optional sign followed by digits becomes one term, and any other characters are
    // skipped. A minus gives factor -1, while a plus or no sign gives +1, so "12-34" yields terms
    // +12 and -34.
    final Pattern pattern = Pattern.compile("([+-])?(\\d+)");
    final Matcher matcher = pattern.matcher(f);

    while(matcher.find()) {
      summands.add(new Summand("-".equals(matcher.group(1)) ? -1.0 : 1.0, Long.parseLong(matcher.group(2))));
    }

    return new Formel(summands);
  }
}
