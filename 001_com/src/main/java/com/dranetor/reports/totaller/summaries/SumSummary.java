/*
 * Keeps a running sum of numeric values. Each non-null input adds its scaled double and raises a
 * count, and a merge adds another SumSummary's totals. The result is rebuilt from the sum as a
 * currency or number value, following the field's type.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.totaller.TotallerException;

final class SumSummary extends Summary {

   private int count = 0;
   private double sum = 0.0;

   protected SumSummary ( SummaryInfo summaryInfo ) {
      super( summaryInfo );
   }

   protected Summary createSummary ( SummaryInfo summaryInfo, CrystalValue value, CrystalValue context ) throws TotallerException {
      if( value != null ) {
         // Values must be NumericValue; null inputs are neither added nor counted.
         this.sum += ( (NumericValue) value ).getScaledDouble();
         this.count++;
      }
      return this;
   }

   protected Summary createMerged ( Summary summary ) throws TotallerException {
      // Constant and zero summaries contribute nothing to the totals, so merging one leaves this
      // summary unchanged.
      if( summary instanceof ConstantSummary || summary instanceof ZeroSummary ) {
         return this;
      }
      SumSummary other = (SumSummary) summary;
      this.sum += other.sum;
      this.count += other.count;
      return this;
   }

   public CrystalValue getValue () {
      // A count of zero means no non-null value was seen, so the result is null rather than 0.
      if( this.count == 0 ) {
         return null;
      }
      if( this.summaryInfo.getField().getValueType() == ValueType.currency ) {
         return CurrencyValue.fromScaledDouble( this.sum );
      }
      else {
         return NumberValue.fromScaledDouble( this.sum );
      }
   }

   protected Summary createReset () {
      this.sum = 0.0;
      this.count = 0;
      return this;
   }

   public int compareTo ( Object obj ) {
      SumSummary other = (SumSummary) obj;
      // Orders by raw sum only; two empty summaries compare equal.
      return this.sum == other.sum ? 0 : this.sum > other.sum ? 1 : -1;
   }

}
