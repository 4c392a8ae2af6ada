package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.Value;

// The mode is the value with the highest count.

class ModeSummary extends RankSummary
{
   public ModeSummary(SummaryState summarystate)
   {
      super(summarystate);
   }
   
   public Value getValue()
   {
      return valueAt(1);
   }

   public int compareTo(Object object)
   {
      return compareAt(object, 1);
   }

   
}
