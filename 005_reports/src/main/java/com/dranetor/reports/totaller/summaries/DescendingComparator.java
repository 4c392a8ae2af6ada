/*
 * Orders CountedValue objects from largest to smallest; PercentileSummary hands it to its
 * SortedList for NTH_LARGEST.
 */
package com.dranetor.reports.totaller.summaries;

import java.util.Comparator;

/**
 * Reverses CountedValue ordering. Null entries sort after all non-null ones.
 */
public class DescendingComparator implements Comparator
{

   public DescendingComparator()
   {
   }

   public int compare(Object obj, Object obj1)
   {
      final CountedValue mile = (CountedValue)obj;
      final CountedValue mile1 = (CountedValue)obj1;
      if (mile == null)
      {
         return (mile1 == null) ? 0 : 1;
      }
      else if (mile1 == null)
      {
         return -1;
      }
      // Passing mile1 as the receiver reverses the natural order.
      return mile1.compareTo(mile);
   }
}
