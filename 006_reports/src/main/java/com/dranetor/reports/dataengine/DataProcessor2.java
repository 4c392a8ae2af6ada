/*
 * Declares what a data processor offers to the formatting code: moving by section, by valid row
 * and to given positions; checking field usability, object visibility and section formulas;
 * building row iterators, subprocessors and processors for another view mode; applying filters and
 * page breaks; and writing values to an output archive. It also joins the change-context, cursor,
 * formula-field and grid-provider contracts into one type, so one object serves as cursor and
 * formula context at once.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ConnectionTarget;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FormulaFieldContext;
import com.dranetor.reports.reportdefinition.IntervalProvider;
import com.dranetor.reports.reportdefinition.LayoutElement;
import com.dranetor.reports.reportdefinition.LinkedObject;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionHolder;

public interface DataProcessor2 extends ChangeContext, DataCursor,
                                        FormulaFieldContext, GridProvider
{
   /**
    * Advance to the next section.
    */
   boolean moveToNextSection() throws DataEngineException;

   /**
    * Advance to the next valid row.
    */
   boolean moveToNextValid() throws DataEngineException;

   /**
    * Move to the given position.
    * @param position the position to move to
    */
   boolean moveToPosition( GridRow position ) throws DataEngineException;

   /**
    * are there more sections ?
    */
   boolean hasMoreSections() throws DataEngineException;

   boolean isLastPage() throws DataEngineException;

   boolean isFieldUsable( FieldDefinition2 field ) throws DataEngineException;

   /**
    * SectionDataView calls this for each conditionally tracked object at the current position to
    * decide which formula dependencies its value source must include.
    */
   boolean isObjectVisible( ConnectionTarget object ) throws DataEngineException;

   boolean checkSectionFormulas() throws DataEngineException;
   
   GridRowIterator getRowIterator( LayoutElement section, int effectiveRow ) throws DataEngineException ;

   /**
    * move to a particular position
    */
   boolean seekToPosition( GroupPath field, boolean alterPosition, int recordOffset )
      throws DataEngineException;

   GroupPath resolveRecordPath( String path ) throws DataEngineException;

   /**
    * SectionDataView forwards its applyFilter here only after dropping its cached value source,
    * because the position may change.
    */
   void addPageBreak( RecordFilter filter ) throws DataEngineException;

   /**
    * SectionDataView passes true for isChildFormatPass and wraps the result in a child view that
    * uses the default mode.
    */
   DataProcessor2 createSubprocessor(Section section, boolean isChildFormatPass) throws DataEngineException;

   /**
    * Create a data processor that uses the given view context.
    * @param mode the new mode
    */
   DataProcessor2 withMode( DataMode mode ) throws DataEngineException;

   IntervalProvider getSummaryFor( ConnectionTarget target )
      throws DataEngineException;

   ReportDataSource getReportDataEngine();

   /**
    * SectionDataView only calls this for chart objects.
    */
   SectionHolder getFormatFor(LinkedObject sub)
           throws DataEngineException;

   void applyFilter( RecordFilter filter, int effectiveRow ) throws DataEngineException;

   void writeValue( ITslvOutputRecordArchive output,
                    GroupPath value,
                    int dataSourceId,
                    int recordNumber,
                    int[] valueSlot )
           throws ArchiveException;

   boolean isPreFormatting();
   
   boolean isAtEnd();

   FlagPair getFlags();
}
