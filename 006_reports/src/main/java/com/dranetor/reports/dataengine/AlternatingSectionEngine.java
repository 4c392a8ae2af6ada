/*
 * Keeps two maps of section states over the same layout and flips between them. buildGroups fills
 * the inactive map with one state per section kind in the report definition: the detail section
 * gets the list built from the formula expansions, and every other kind gets an empty list.
 * swapSections exchanges that map with the active sectionStates and toggles isActive. While the
 * alternate map is in use, shared-variable updates and subreport resizing are skipped. A row only
 * counts as valid when the data position is right aligned.
 */
package com.dranetor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.Formatting;
import com.dranetor.reports.reportdefinition.LayoutElement;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AlternatingSectionEngine extends CrossTabGridBase
{


   /**
    * Starts true for the states the engine was built with; each swapSections call flips it, so it
    * is false after an odd number of swaps.
    */
   private boolean isActive = true;
   /**
    * Created on the first put in buildGroups and keyed by SectionCode, so a section kind that
    * appears twice keeps only its last state.
    */
   private Map inactiveSections;



   AlternatingSectionEngine( ViewState view,
                             GlobalFormulaState.Snapshot globalState,
                             boolean pushNextSection,
                             LayoutElement layout,
                             List formulaExpansions,
                             DataProcessor.PageBreakSnapshot pageBreaks,
                             DataProcessor.ProcessorState state,
                             DataProcessor parent )
         throws DataEngineException
   {
      super( view, globalState, pushNextSection, layout, formulaExpansions, pageBreaks, state, parent );
   }



   protected void buildGroups( List formulaExpansions ) throws DataEngineException
   {
      int count = reportDef.getObjectCount();
      for (int i = 0; i < count; i++)
      {
         Formatting container = reportDef.getObjectAt( i );
         DataProcessor.SectionState state = null;

         if (! container.getKind().equals( SectionCode.DETAIL ))
         {
            state = new DataProcessor.SectionState( container, new ArrayList() );
         }
         else
         {
            // Only the detail section receives the expanded list; every other kind starts with an
            // empty list.
            List idSpecs = buildSectionList( formulaExpansions );
            state = new DataProcessor.SectionState(container, idSpecs);
         }
         if (inactiveSections == null)
         {
            inactiveSections = new HashMap();
         }
         inactiveSections.put( container.getKind(), state );
      }
   }



   /**
    * Swap the active and the inactive section states.
    */
   protected void swapSections()
   {
      // swapSections must come after buildGroups, because until then the inactive map is still
      // null.
      CrystalAssert.check( inactiveSections != null);
      Map savedSections = sectionStates;
      sectionStates = inactiveSections;
      inactiveSections = savedSections;
      isActive = !isActive;
   }



   /**
    * Resolve whether this row is valid.
    */
   protected boolean isRowValid( GridRow aligned )
         throws DataEngineException
  {
     // The right-alignment test comes first, so the base check is never run for a position that is
     // not right aligned.
     return dataPosition.isRightAligned() && super.isRowValid( aligned );
  }



   protected void updateSharedVariables( Section section, boolean isLastRun )
          throws DataEngineException
   {
      // While the alternate states are active, the shared variables stay as they were.
      if (this.isActive)
      {
         super.updateSharedVariables( section, isLastRun );
      }
   }



   protected void resizeSubreports( int detailCount )
   {
      if (this.isActive)
      {
         super.resizeSubreports( detailCount );
      }
   }
}
