/*
 * Sorts CountedValue entries by descending count, breaking ties with the entries' own natural
 * ordering.
 */
package com.jalrolor.reports.totaller.summaries;

import java.util.Comparator;

class EntryComparator
  implements Comparator
{
  public EntryComparator()
  {
  }

  // higher counts first, equal counts by value; nulls last
  public int compare(Object t1, Object t2)
  {
    CountedValue v1 = (CountedValue)t1;
    CountedValue v2 = (CountedValue)t2;

    if (v1 == null)
    {
      return v2 == null ? 0 : 1;
    }
    if (v2 == null)
    {
      return -1;
    }

    if (v1.getCount() == v2.getCount())
    {
      return v1.compareTo(v2);
    }

    // Counts 5 and 2 give -1, so the entry with 5 sorts first.
    return v1.getCount() < v2.getCount() ? 1 : -1;
  }
}
