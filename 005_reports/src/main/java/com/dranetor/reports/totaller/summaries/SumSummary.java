/*
 * Adds numeric values into one running total. merge combines totals by addition, and getValue
 * returns the total as a currency or number value depending on the field's type code.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.totaller.TotallerException;

final class SumSummary extends Summary
{
   private double sum = 0.0;
   
   protected SumSummary(SummaryState summarystate)
   {
      super(summarystate);
   }

   public Summary accumulate(SummaryState summarystate, CrystalValue thisVal, CrystalValue prevVal)
   throws TotallerException
   {
      if (thisVal != null)
      {
         // Null values leave the total unchanged.
         sum += ((NumericValue)thisVal).getScaledDouble();
      }
      return this;
   }
   
   public Summary merge(Summary summary) throws TotallerException
   {
      if (summary instanceof EmptySummary || summary instanceof ZeroSummary)
      {
         return this;
      }
      final SumSummary sumsummary = (SumSummary)summary;
      sum += sumsummary.sum;
      return this;
   }
   
   public CrystalValue getValue()
   {
      // A value is returned in every case, so a sum with no inputs reports zero rather than null.
      final SummaryState summarystate = super.context;
      if (summarystate.getField().getValueType().getTypeCode() == 7)
      {
         return CurrencyValue.fromScaledDouble(sum);
      }
      return NumberValue.fromScaledDouble(sum);
   }
   
   public Summary reset()
   {
      // A non-zero total is cleared and the shared EmptySummary is returned in its place, so
      // callers must keep the result; a zero total keeps this object.
      if (sum != 0.0)
      {
         this.sum = 0.0;
         return EmptySummary.instance;
      }
      return this;
   }
   
   public int compareTo(Object object)
   {
      final SumSummary sumsummary = (SumSummary)object;
      return (sum == sumsummary.sum) ? 0 : (sum > sumsummary.sum ? 1 : -1);
   }

}
