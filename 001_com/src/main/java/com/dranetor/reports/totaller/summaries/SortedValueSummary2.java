/*
 * Summary whose value is read, at a fixed level, from the value-occurrence counts of a
 * SortedValuesSummary through PercentileCalculator. computeValue obtains that counts summary from
 * ValueSummary.getFetchSummary, and createFetchSummary stores the computed value. resetState
 * clears it, and copyFrom takes another instance's value.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.totaller.TotallerException;

class SortedValueSummary2 extends ValueSummary {

   private final int level;

   private CrystalValue value = null;

   /**
    * Takes the level from the summary info; the other constructor lets the caller supply a
    * different level.
    */
   SortedValueSummary2 ( SummaryInfo summaryInfo ) {
      super( summaryInfo );
      this.level = this.summaryInfo.getLevel();
   }

   SortedValueSummary2 ( SummaryInfo summaryInfo, int level ) {
      super( summaryInfo );
      this.level = level;
   }

   public CrystalValue getValue () {
      return this.value;
   }

   protected Summary resetState () {
      this.value = null;
      return this;
   }

   public int compareTo ( Object obj ) {
      return compareAtLevel( ( (Summary) obj ).getValue(), this.summaryInfo.getLevel() );
   }

   protected void computeValue () throws TotallerException {
      SortedValuesSummary fetchSummary = getFetchSummary();
      createFetchSummary( this.summaryInfo, fetchSummary );
   }

   protected int compareAtLevel ( Object obj, int compareLevel ) {
      return this.value.compareTo( obj, this.summaryInfo.getComparator() );
   }

   protected Summary createFetchSummary ( SummaryInfo summaryInfo, Summary summary ) {
      ValueType valueType = this.summaryInfo.getField().getValueType();
      // The field's value type and this summary's operation go to the calculator along with the
      // stored level; the value stays null until this runs.
      this.value = PercentileCalculator.computePercentile( ( (SortedValuesSummary) summary ).getValueCounts(), valueType, this.summaryInfo.getOperation(), this.level );
      return this;
   }

   static final boolean assertionsDisabled = !SortedValueSummary2.class.desiredAssertionStatus();

   public Summary copyFrom ( Summary summary ) throws TotallerException {
      // When assertions are enabled, copying is only allowed into a summary still in the NOT_READY
      // state.
      if( assertionsDisabled == false && getState() != Summary.SummaryState.NOT_READY ) {
         throw new AssertionError();
      }
      // Shares the other instance's value object instead of recomputing it; the argument must be a
      // SortedValueSummary2 or the cast fails.
      this.value = ( (SortedValueSummary2) summary ).value;
      return this;
   }

}
