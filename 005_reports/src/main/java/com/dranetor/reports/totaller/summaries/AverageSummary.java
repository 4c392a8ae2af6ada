/*
 * Computes the arithmetic mean of a field's numeric values from a running sum and count, so
 * partial results merge exactly and the division happens only in getValue. accumulate, merge and
 * reset all change this object and return it. Null inputs are skipped rather than counted as zero.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.totaller.TotallerException;

class AverageSummary extends Summary
{
   /**
    * Number of non-null values folded in; while it is zero getValue has nothing to report.
    */
   private int m_count = 0;
   private double m_sum = 0.0;
   
   public AverageSummary(SummaryState summarystate)
   {
      super(summarystate);
   } 

   public Summary accumulate(SummaryState summarystate, CrystalValue valueobject, CrystalValue valueobject1) throws TotallerException
   {
      if (valueobject != null)
      {
         m_sum += ((NumericValue)valueobject).getScaledDouble();
         m_count++;
      }
      return this;
   }

   public Summary merge(Summary summary) throws TotallerException
   {
      if (summary instanceof EmptySummary || summary instanceof ZeroSummary)
      {
         return this;
      }
      final AverageSummary averagesummary = (AverageSummary)summary;
      // Adding sums and counts gives the true mean of the combined data: (sum 10, count 4) merged
      // with (sum 2, count 1) yields 12 / 5 = 2.4, not the 2.25 that averaging 2.5 and 2 would
      // give.
      m_sum += averagesummary.m_sum;
      m_count += averagesummary.m_count;
      return this;
   }
   
   public CrystalValue getValue()
   {
      // With no values the result is null instead of a division by zero.
      if (m_count != 0)
      {
         final double d = m_sum / (double)m_count;
         // When the field's value type code is 7 the mean is built as a CurrencyValue, otherwise
         // as a NumberValue.
         if (super.context.getField().getValueType().getTypeCode() == 7)
         {
            return CurrencyValue.fromScaledDouble(d);
         }
         return NumberValue.fromScaledDouble(d);
      }
      return null;
   }

   public Summary reset()
   {
      this.m_sum = 0.0;
      this.m_count = 0;
      return this;
   }   
   
   public int compareTo(Object object)
   {
      final AverageSummary averagesummary = (AverageSummary)object;
      // Summaries with no values sort before any that have a mean, and two empty ones are equal.
      if (m_count == 0)
      {
         return averagesummary.m_count == 0 ? 0 : -1;
      }
      else if (averagesummary.m_count == 0)
      {
         return 1;
      }
      final double d = m_sum / (double)m_count;
      final double d1 = averagesummary.m_sum / (double)averagesummary.m_count;
      return d == d1 ? 0 : (d > d1 ? 1 : -1);
   }
}
