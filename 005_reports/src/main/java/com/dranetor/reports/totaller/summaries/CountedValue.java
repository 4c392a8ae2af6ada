/*
 * Pairs a value with how many times it occurred and with the comparator used to order it. Outside
 * this class, instances come only from create, which returns null instead of wrapping a null
 * value. Equality and ordering look at the value alone, so a sorted list can find the existing
 * entry for a value and bump its count.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.Value;

import java.util.Comparator;

public class CountedValue implements Comparable {
  private Value value = null;
  private int count = 0;
  private Comparator comparator = null;


  private CountedValue() {
  }

  private CountedValue(Value value, int count, Comparator c) {
    this.value = value;
    this.count = count;
    this.comparator = c;
  }

  public Value getValue() {
    return this.value;
  }

  public int getCount() {
    return this.count;
  }

  public void addCount(int count) {
    this.count += count;
  }

  /**
   * Count and comparator are ignored, so (5, 1) equals (5, 3).
   */
  public boolean equals(Object obj) {
    CountedValue other = (CountedValue) obj;
    if (this.value == null) {
      return (other == null) || (other.value == null);
    }
    return this.value.equals(other.value);
  }

  public int hashCode() {
    return this.value.hashCode();
  }

  /**
   * A null value or a null argument sorts first; otherwise this entry's comparator orders the two
   * values.
   */
  public int compareTo(Object obj) {
    CountedValue other = (CountedValue) obj;
    if (this.value == null) {
      return ((other == null) || (other.value == null)) ? 0 : -1;
    }
    return ((other == null) || (other.value == null)) ? 1 : this.value
        .compareTo(other.value, this.comparator);
  }

  /**
   * A null value gives null, which CollectionSummary.accumulate turns into a TotallerException.
   */
  public static CountedValue create(Value value, int count, Comparator c) {
    if (value == null) {
      return null;
    }

    return new CountedValue(value, count, c);
  }
}
