package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.ValueObject;

// The mode is the value with the highest count.

class ModeSummary extends RankSummary
{
   public ModeSummary(SummaryState summarystate)
   {
      super(summarystate);
   }
   
   public ValueObject getValue()
   {
      return valueAt(1);
   }

   public int compareTo(Object object)
   {
      return compareAt(object, 1);
   }

   
}
