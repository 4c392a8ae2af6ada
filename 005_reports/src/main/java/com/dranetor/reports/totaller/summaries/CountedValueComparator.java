/*
 * Orders counted values by count, highest first, with null entries last and equal counts broken by
 * CountedValue.compareTo. For example, (a, 3) comes before (b, 1).
 */
package com.dranetor.reports.totaller.summaries;

import java.util.Comparator;

public class CountedValueComparator implements Comparator {
  public CountedValueComparator() {
  }

  @Override
  public int compare(Object o1, Object o2) {
    CountedValue v1 = (CountedValue) o1;
    CountedValue v2 = (CountedValue) o2;

    if (v1 == null) {
      return (v2 == null) ? 0 : 1;
    }
    if (v2 == null) {
      return -1;
    }
    if (v1.getCount() == v2.getCount()) {
      return v1.compareTo(v2);
    }
    return (v1.getCount() < v2.getCount()) ? 1 : -1;
  }
}
