package com.dranetor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.LayoutElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Data processor that moves section by section and keeps no processor
 * state, page breaks or subreports of its own.
 */
public class NextSectionEngine extends GridDataProcessor
{
   /**
    * One static list is shared by every section state of every instance, so nothing may add to it.
    */
   private static final List emptyList = new ArrayList();

   /**
    * Create a new sections iterator over the given layout element.
    * @param layout the element that the section iterator will iterate through
    */
   NextSectionEngine( ViewState view, GlobalFormulaState.Snapshot globalState,
                      LayoutElement layout,
                      DataProcessor.ProcessorState state,
                      DataProcessor parent )
      throws DataEngineException
   {
      // Passes false for pushNextSection and null for the formula expansions. This engine builds
      // no expanded sections.
      super( view, globalState, false, layout,null, state, parent );

   }

   /**
    * Saving and restoring processor state are no-ops, so this engine keeps no state across those
    * calls.
    */
   protected void restoreProcessorState( DataProcessor.ProcessorState state )
   {
      /* no op */
   }

   protected void saveProcessorState( DataProcessor.ProcessorState state )
   {
      /* no op */
   }

   protected void resizeSubreports( int detailCount )
   {
      // This engine does not create subreports
   }

   protected void restorePageBreaks( DataProcessor.PageBreakSnapshot saved )
   {
      // no op
   }

   protected DataProcessor.SectionState createSectionState( Section container )
   {
      return new DataProcessor.SectionState(container, emptyList);
   }



   /**
    * Advance to the next section in the report.
    * @param isLinkAdvance whether this is advancing because a link caused it to go down.
    * @throws DataEngineException
    */
   protected boolean advanceSection( boolean isLinkAdvance ) throws DataEngineException
   {
      // A section advance is a plain row advance here. Link advances are not expected.
      return advanceToNext( isLinkAdvance );
   }


   /**
    * Move to the next position in the data set that is valid.
    * @param isLinkAdvance whether this is advancing because a link caused it to go down.
    * @return true for more rows, false otherwise
    * @throws DataEngineException
    */
   protected boolean advanceToNext( boolean isLinkAdvance )
      throws DataEngineException
   {
      // The callers should ensure that we never encounter a link event.
      CrystalAssert.check( ! isLinkAdvance );
      // Caches are reset before the move, so they are cleared even when no row follows.
      resetCaches();
      if (!advanceRow())
      {
         return false;
      }
      if (log2.isDebugEnabled())
      {
         log2.debug( "Next Section : " + dataPosition.toString() );
      }
      return true;
   }



   /**
    * A row is valid only when the position is right aligned and the
    * base class accepts it.
    */
   protected boolean isRowValid( GridRow aligned )
      throws DataEngineException
   {
      // The base check runs only for right-aligned positions.
      return dataPosition.isRightAligned() && super.isRowValid( aligned );
   }
}
