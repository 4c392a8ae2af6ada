/*
 * Picks the value at a given frequency rank among the distinct values counted by FrequencySummary,
 * with the rank taken from the state's limit; ModeSummary reuses it with rank 1. computeValue
 * finds rank 1 in a single scan, and other ranks by sorting a throwaway copy of the entries with
 * FrequencyComparator.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.collections.SortedList;
import com.dranetor.reports.common.value.Value;

import java.util.Iterator;

class RankSummary extends FrequencySummary
{
   public RankSummary(SummaryState summarystate)
   {
      super(summarystate);
   }

   public Value getValue()
   {
      return valueAt(context.getLimit());
   }

   public int compareTo(Object object)
   {
      return compareAt(object, context.getLimit());
   }

   protected Value valueAt(int index)
   {
      return computeValue(index);
   }

   protected int compareAt(Object obj, int index)
   {
      final RankSummary ranksummary = (RankSummary)obj;
      final Value v1 = computeValue(index);
      final Value v2 = ranksummary.computeValue(index);
      if (v1 == null)
      {
         return (v2 == null) ? 0 : -1;
      }
      else if (v2 == null)
      {
         return 1;
      }
      return v1.compareTo(v2, context.getComparator());
   }

   Value computeValue(int index)
   {
      // With too few distinct values for the requested rank the result is null, which compareAt
      // sorts first.
      if (frequencies.size() < index)
      {
         return null;
      }

      if (index == 1)
      {
         FrequencyEntry mostFrequentEntry = null;
         int mostFrequent = 0;
         for (Iterator iter = frequencies.iterator(); iter.hasNext(); )
         {
            final FrequencyEntry mf = (FrequencyEntry)iter.next();
            final int count = mf.getCount();
            // Strict greater-than keeps the first entry met among equal highest counts.
            if (count > mostFrequent)
            {
               mostFrequent = count;
               mostFrequentEntry = mf;
            }
         }
         return mostFrequentEntry.getValue();
      }
      else
      {
         final FrequencyComparator comparator = new FrequencyComparator();
         final SortedList sorted = new SortedList(comparator);
         sorted.addAll(frequencies);
         // Ranks are 1-based, so rank 3 reads position 2 of the sorted copy.
         final Value result = ((FrequencyEntry)sorted.get(index - 1)).getValue();
         sorted.clear();
         return result;
      }
   }
}
