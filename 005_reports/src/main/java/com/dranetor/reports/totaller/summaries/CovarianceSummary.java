/*
 * Computes the covariance of paired values, with the current value as x and the previous value as
 * y, from a running count and the sums of x, y and x times y. merge adds these sums so partial
 * results combine exactly, and computeCovariance turns them into the figure used by both getValue
 * and compareTo.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.totaller.TotallerException;

class CovarianceSummary extends Summary
{
   private int count = 0;
   private double sumX = 0;
   private double sumY = 0;
   private double sumXY = 0;
   
   public CovarianceSummary(SummaryState summarystate)
   {
       super(summarystate);
   }

   public Summary accumulate(SummaryState summarystate, CrystalValue thisVal, CrystalValue prevVal) throws TotallerException
   {
      // A pair counts only when both values are present.
      if (thisVal != null && prevVal != null)
      {
         final double d = ((NumericValue)thisVal).getScaledDouble();
         final double d1 = ((NumericValue)prevVal).getScaledDouble();
         count++;
         sumX += d;
         sumY += d1;
         sumXY += d * d1;
      }
      return this;
   }

   public Summary merge(Summary summary) throws TotallerException
   {
      if (summary instanceof EmptySummary || summary instanceof ZeroSummary)
      {
         return this;
      }
      final CovarianceSummary s = (CovarianceSummary)summary;
      count += s.count;
      sumX += s.sumX;
      sumY += s.sumY;
      sumXY += s.sumXY;
      return this;
   }

   public CrystalValue getValue()
   {
      if (count != 0)
      {
         final double d = computeCovariance();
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
      this.count = 0;
      this.sumX = 0;
      this.sumY = 0;
      this.sumXY = 0;
      return this;
   }

   public int compareTo(Object object)
   {
      final CovarianceSummary s = (CovarianceSummary)object;
      // Summaries with no pairs sort first and tie with each other.
      if (count == 0)
      {
         return s.count == 0 ? 0 : -1;
      }
      else if (s.count == 0)
      {
         return 1;
      }
      final double d = computeCovariance();
      final double d1 = s.computeCovariance();
      return d == d1 ? 0 : (d > d1 ? 1 : -1);
   }

   private double computeCovariance()
   {
      // Divides by count, not count − 1, and then by 100: x 1,2,3 with y 2,4,6 gives (28 − 6·12/3)
      // / 3 = 1.333…, returned as 0.01333….
      return (count == 0) ? 0 : ((sumXY - (sumX * sumY) / (double)count) / (double)count) / 100;
   }
}
