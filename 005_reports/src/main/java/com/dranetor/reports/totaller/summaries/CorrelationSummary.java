/*
 * Computes a correlation between paired values, with the current value as x and the previous value
 * as y, from running sums of x, y, their squares and their product. Because only sums are kept,
 * merge combines partial results by addition, and computeCorrelation derives the coefficient on
 * demand. isDegenerate flags data with no pairs or no spread in x or y, and getValue and compareTo
 * both treat that case as having no value.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.totaller.TotallerException;

class CorrelationSummary extends Summary
{
   private int count = 0;
   private double sumX = 0.0;
   private double sumXSquared = 0.0;
   private double sumY = 0.0;
   private double sumYSquared = 0.0;
   private double sumXY = 0.0;

   public CorrelationSummary(SummaryState summarystate)
   {
      super(summarystate);
   }

   public Summary accumulate(SummaryState summarystate, CrystalValue thisVal, CrystalValue prevVal) throws TotallerException
   {
      // A pair counts only when both values are present; a single null drops the whole pair.
      if (thisVal != null && prevVal != null)
      {
         final double d = ((NumericValue)thisVal).getScaledDouble();
         final double d1 = ((NumericValue)prevVal).getScaledDouble();
         count++;
         sumX += d;
         sumXSquared += d * d;
         sumY += d1;
         sumYSquared += d1 * d1;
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
      final CorrelationSummary s = (CorrelationSummary)summary;
      count += s.count;
      sumX += s.sumX;
      sumXSquared += s.sumXSquared;
      sumY += s.sumY;
      sumYSquared += s.sumYSquared;
      sumXY += s.sumXY;
      return this;
   }

   public CrystalValue getValue()
   {
      if (count != 0 && !isDegenerate())
      {
         final double d = computeCorrelation();
         if (super.context.getField().getValueType().getTypeCode() == 7 )
         {
            return CurrencyValue.fromScaledDouble(d);
         }
         return NumberValue.fromScaledDouble(d);
      }
      return null;
   }

   public Summary reset()
   {
      count = 0;
      sumX = 0.0;
      sumXSquared = 0.0;
      sumY = 0.0;
      sumYSquared = 0.0;
      sumXY = 0.0;
      return this;
   }

   
   public int compareTo(Object object)
   {
      final CorrelationSummary s = (CorrelationSummary)object;
      final boolean isBadDegenerate = isDegenerate();
      final boolean isDegenerate = s.isDegenerate();
      // The first flag is this summary's, the second the other's; degenerate summaries sort first
      // and tie with each other.
      if (isBadDegenerate)
      {
         return isDegenerate ? 0 : -1;
      }
      else if (isDegenerate)
      {
         return 1;
      }
      final double d1 = computeCorrelation();
      final double d2 = s.computeCorrelation();
      return d1 == d2 ? 0 : (d1 > d2 ? 1 : -1);
   }

   private boolean isDegenerate()
   {
      if (count == 0)
      {
         return true;
      }
      // d1 and d2 are the sums of squared deviations of x and y; either being zero, as when every
      // x is the same, leaves the coefficient undefined.
      final double d1 = sumXSquared - (sumX * sumX) / (double)count;
      final double d2 = sumYSquared - (sumY * sumY) / (double)count;
      // Math.abs keeps a product that rounding pushed just below zero from turning the square root
      // into NaN.
      final double d = Math.sqrt(Math.abs( (d1 * d2) ) );
      return (d == 0.0) ? true : false;
   }

   private double computeCorrelation()
   {
      if (count == 0)
      {
         return 0;
      }
      final double d1 = sumXSquared - (sumX * sumX) / (double)count;
      final double d2 = sumYSquared - (sumY * sumY) / (double)count;
      final double d = Math.sqrt(Math.abs( (d1 * d2) ) );
      if (d == 0.0)
      {
         return 0;
      }
      // Example: x 1,2,3 with y 2,4,6 gives d1 = 14 − 36/3 = 2, d2 = 56 − 144/3 = 8, d = 4 and
      // numerator 28 − 72/3 = 4, so the coefficient is 1 and the method returns 100.
      final double d3 = (sumXY - (sumX * sumY) / (double)count) / d;
      return d3 * 100;
   }
   
}
