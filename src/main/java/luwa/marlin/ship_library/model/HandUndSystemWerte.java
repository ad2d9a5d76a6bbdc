/*
 * Collects manually entered and system-recorded values per timestamp in a map ordered by time.
 * Both sources share one immutable ValuePair per entry. For each timestamp and source only the
 * first value counts: later additions to a filled slot are ignored, and filling the other slot
 * replaces the pair with a copy.
 */
package luwa.marlin.ship_library.model;

import java.util.SortedMap;
import java.util.TreeMap;

import org.joda.time.DateTime;

public class HandUndSystemWerte {

  private final SortedMap<DateTime, ValuePair> values = new TreeMap<>();

  /**
   * A second hand value for the same timestamp is dropped, while an existing system value is
   * carried into the new pair.
   */
  public void addHandValue(final DateTime timestamp, final double wert) {
    if(!values.containsKey(timestamp)) {
      values.put(timestamp, new ValuePair(wert, null));
    } else if(values.get(timestamp).handValue() == null) {
      values.put(timestamp, values.get(timestamp).withHandValue(wert));
    }
  }

  public void addSystemValue(final DateTime timestamp, final double wert) {
    if(!values.containsKey(timestamp)) {
      values.put(timestamp, new ValuePair(null, wert));
    } else if(values.get(timestamp).systemValue() == null) {
      values.put(timestamp, values.get(timestamp).withSystemValue(wert));
    }
  }

  /**
   * Returns the live map, so changes made by the caller affect this object.
   */
  public SortedMap<DateTime, ValuePair> values() {
    return values;
  }

  public boolean hasValuesFor(final DateTime timestamp) {
    return values.containsKey(timestamp);
  }

  /**
   * Returns null when there is no entry; check with hasValuesFor first.
   */
  public ValuePair valuesFor(final DateTime timestamp) {
    return values.get(timestamp);
  }

  /**
   * Either slot may be null, meaning that source has no value yet; the with-methods return new
   * pairs rather than changing this one.
   */
  public static class ValuePair {
    private final Double handValue;
    private final Double systemValue;

    public ValuePair() {
      this(null, null);
    }

    private ValuePair(final Double handValue, final Double systemValue) {
      this.handValue = handValue;
      this.systemValue = systemValue;
    }

    public Double handValue() {
      return handValue;
    }

    public Double systemValue() {
      return systemValue;
    }

    public ValuePair withSystemValue(final Double newSystemValue) {
      return new ValuePair(handValue(), newSystemValue);
    }

    public ValuePair withHandValue(final Double newHandValue) {
      return new ValuePair(newHandValue, systemValue());
    }
  }
}
