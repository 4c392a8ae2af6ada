/*
 * Base for summaries whose value is derived from a distinct-count SortedValuesSummary over the
 * same field. With a subtotaller, that summary is the first dependee; without one, a private
 * temporary summary is built on first use and cached. Merging combines those counts and recomputes
 * the value, while reset clears the cached counts and then the subclass state.
 */
package com.dranetor.reports.totaller.summaries;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.dranetor.reports.totaller.TotallerException;

abstract class ValueSummary extends CalculatedSummary {

   private SortedValuesSummary cachedSummary = null;

   public ValueSummary ( SummaryInfo summaryInfo ) {
      super( summaryInfo );
   }

   private final SortedValuesSummary createTemporarySummary () {
      IAdvancedSummaryField field = this.summaryInfo.getField();
      final int conditionFieldIndex = 0;
      final int conditionType = 0;
      // Copies this summary's sort flag, comparator, level and nesting, so the counts are ordered
      // and grouped the same way.
      SummaryInfo summaryInfo = SummaryInfo.createWithFlags(
            new TemporarySummaryField( field, SummaryOperation.DISTINCT_COUNT, field.getSummarizedField(), conditionFieldIndex, false ), this.summaryInfo.isSorted(), this.summaryInfo.getComparator(),
            this.summaryInfo.getLevel(), this.summaryInfo.isNested() );
      return (SortedValuesSummary) Summary.create( summaryInfo, false );
   }

   protected final SortedValuesSummary getFetchSummary () throws TotallerException {
      if( getSubtotaller() == null ) {
         if( this.cachedSummary == null ) {
            this.cachedSummary = createTemporarySummary();
         }
         return this.cachedSummary;
      }
      else {
         // Dependee 0 must be a SortedValuesSummary, or the cast fails.
         return (SortedValuesSummary) Summary.findDependee( this, 0 );
      }
   }

   protected final Summary createMerged ( Summary summary ) throws TotallerException {
      // Merging is only supported for instances with no subtotaller, whose counts live in the
      // cached temporary summary.
      if( this.getSubtotaller() != null ) {
         throw new UnsupportedOperationException( "Can only merge summarized values for an external fetch method summary." );
      }
      if( this.getClass() != summary.getClass() ) {
         throw new IllegalArgumentException( "Can't merge summarized values from a different summary type." );
      }
      ValueSummary other = (ValueSummary) summary;
      this.getFetchSummary().mergeWith( other.getFetchSummary() );
      // The value is recomputed at once from the merged counts.
      this.computeValue();
      return this;
   }

   protected abstract Summary resetState ();

   protected final Summary createReset () {
      if( this.cachedSummary != null ) {
         this.cachedSummary.reset();
      }
      return resetState();
   }

}
