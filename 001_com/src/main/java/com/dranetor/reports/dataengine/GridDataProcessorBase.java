package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.LogonFailureException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.IGridDataProcessorKey;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Common code for grid data processors that run on behalf of a parent data processor.
 */
abstract class GridDataProcessorBase extends DataProcessor2 implements IGridDataProcessor
{
   protected static final Logger gridLogger = LogManager.getLogger("com.dranetor.reports.dataengine.griddataprocessor");
   
   /** 
    * the start offset at which the processing stops.
    */
   private int stopSection;
   
   /**
    * the key identifying this grid data processor.
    */
   protected final IGridDataProcessorKey key;

   /**
    * the parent processor. Its position is restored when no further section
    * is found for this processor.
    */
   private final DataProcessor2 parentProcessor;
   
   protected GridDataProcessorBase(ReportDataSource dataSource,
         GlobalFormulaState.Snapshot formulaState, 
         boolean isSummary,
         IGridDataProcessorKey key,
         DataProcessor2.TotalPageCountCacheInfo cacheInfo, 
         DataProcessor2.DataProcessorInitialInfo initialInfo,
         DataProcessor2 parentProcessor)
   throws CrystalException
   {
      super(dataSource, isSummary, false, formulaState, 
            cacheInfo, initialInfo, parentProcessor.getDataSource(), 
            new DataProcessorOptions(false, false));
      this.key = key;
      this.parentProcessor = parentProcessor;
   }

   @Override
   protected void determineLowestFormatLevel(DataProcessorInitialInfo initialInfo)
   {
      // start beyond the last group level; startProcessing lowers it as needed
      lowestLevelToFormat = nGroupsInReport + 1;
   }
   
   /**
    * Fast-forwards this processor to the given position of the parent and
    * re-reads the group records from the given group level on.
    */
   void startProcessing(SectionCursor theCursor, DataPosition thLastPositionInParent,
         int firstGroupLevelToRead, int myOwnGroupHeaderLevel)
   throws DataEngineException, LogonFailureException
   {
      // Holds a start offset. isEndOfGroup ends processing once the position's start offset
      // reaches this value.
      this.stopSection = myOwnGroupHeaderLevel;
      
      // Caches are cleared before repositioning, so nothing from an earlier run is reused.
      freeCachedFieldValues();
      
      // lastGroupLevel is only ever lowered here, so the lowest level asked for so far is kept.
      if (firstGroupLevelToRead < lowestLevelToFormat)
      {
         lowestLevelToFormat = firstGroupLevelToRead;
      }
      // When already at the cursor's position, this processor starts again from the first
      // position, because advanceToPosition can only move forward.
      if (dataPosition.equals(theCursor.getPosition()))
      {
         updateDataPosition(DataPosition.firstPosition);
      }
      setPrintState(theCursor, false);
      // Throws when the parent's section instance is never reached.
      advanceToPosition(thLastPositionInParent);

      // After the seek, lastGroupLevel is at least groupLevelCount + 1. refetchRecords compares
      // firstGroupLevelToRead against this value.
      if (lowestLevelToFormat <= nGroupsInReport)
      {
         lowestLevelToFormat = nGroupsInReport + 1;
      }
      refetchRecords(firstGroupLevelToRead);
      if (gridLogger.isDebugEnabled())
      {
         gridLogger.debug("Grid processing starting at " + this.dataPosition);
      }
   }
   
   /**
    * Moves forward until the section instance of the given position is reached.
    * @throws DataEngineException
    */
   private void advanceToPosition(DataPosition thPosition)
   throws DataEngineException
   {
      // Precondition: the current section instance must not lie after the target, since the loop
      // below only moves forward.
      CrystalAssert.ASSERT(dataPosition.getSectionInstance().compareTo(thPosition.getSectionInstance()) <= 0);
      
      // START (a print state taken before the first section) shares the first report header's
      // section instance but lies before it, so the seek moves off it first.
      while(dataPosition.equals(DataPosition.START)
            || !dataPosition.getSectionInstance().equals(thPosition.getSectionInstance()))
      {
         // Running out of data before the target section instance is reached is an error, not a
         // silent stop.
         if (!moveToNextValidSection(false))
         {
            throw new DataEngineException("JRC00000188", "", DataEngineResources.getFactory(),
                  "FailedToReachPositionForGridProcessing");
         }
      }
   }

   /**
    * No state is cached for grid processors.
    */
   @Override
   protected void updatePrintStateCaching(boolean b)
   {
      // do nothing 
   }
    
   IGridDataProcessorKey getKey()
   {
      return key;
   }
   

   /**
    * Moves to the next section of this processor's group. When the group ends first,
    * the parent's position is restored and false is returned.
    */
   @Override
   public boolean nextRecord()
   throws DataEngineException
   {
      // Either the section's group level + 1 is at least the processor id, or the position is
      // first in its section.
      CrystalAssert.ASSERT(dataPosition.getSectionCode().getGroupLevel()+1 >= key.getProcessorId() 
         || dataPosition.isFirstInSection());

      // The starting position is kept, because both checks in the loop compare against it.
      DataPosition tmpPosition = dataPosition;
      boolean exist = false;
      if (gridLogger.isDebugEnabled())
      {
         gridLogger.debug("### Before Changing DataPosition: " + dataPosition.toString());
      }
      
      // The end-of-group check comes first, so a section that ends the group is never returned as
      // the next section.
      while(moveToNextValidSection(false))
      { 
         if (isEndOfGroup(tmpPosition))
         {
            break;
         }

         if (isAfterPosition(tmpPosition))
         {
            exist = true;
            break;
		  }
      }

      if (exist)
      {
         if (gridLogger.isDebugEnabled())
         {
            gridLogger.debug("### moveToNextDetailSectionsInGroup DataPosition : " + dataPosition.toString());
         }
      }
      else
      {
         // Whether the group ended or the data ran out, the parent's position is restored before
         // false is returned.
         restoreParentPosition();
      }
      return exist;
   }
   
   /**
    * Set the position of the parent back to where it was.
    */
   protected void restoreParentPosition()
   throws DataEngineException
   {
      // The position is read before setPosition overwrites it. The parent then seeks forward from
      // the first position back to it.
      DataPosition posToSeek = parentProcessor.getDataPosition();
      parentProcessor.updateDataPosition(DataPosition.firstPosition);
      parentProcessor.setDataPosition(posToSeek);
   }

   /**
    * Checks whether the current position lies after the given one.
    */
   protected boolean isAfterPosition(DataPosition tmpPosition)
   throws DataEngineException
   {
   	// Only detail sections (the grid's records) count as lying after: headers, footers and page
   	// sections never do.
   	if (!dataPosition.isInDetail())
   	{
   		return false;
   	}
   	else
   	{
   		int startOffset = tmpPosition.getStartOffset();
   	    if (tmpPosition.isInHeader() || tmpPosition.isInSectionEnd())
   		{
   		  // Lowered by one so that a detail at the same start offset counts as after. Example: a
   		  // header at offset 5 gives a limit of 4, so the detail at 5 qualifies.
   		  startOffset = startOffset - 1;
   	    }
   		return (dataPosition.getStartOffset() > startOffset);
   	}      
   }
   
   /**
    * Checks whether the current position ends the group of this processor.
    */
   private boolean isEndOfGroup(DataPosition tmpPosition)
   {
      // The group ends at the report footer when the processor id is 0 (the report-level group;
      // its group headers lie inside it), or at a group footer whose level + 1 is at most the id.
      // For example, with id 2, footers of levels 0 and 1 end it.
      boolean b =
         (
            dataPosition.isReportFooter() 
            && key.getProcessorId() == 0
         )
         ||
          (
              dataPosition.isInGroupFooter() 
                  &&  (dataPosition.getSectionCode().getGroupLevel() + 1) <= key.getProcessorId()  
          )
   ;
   if (!b)
   {
      // Otherwise the group ends once the start offset reaches stopSection.
      b = (dataPosition.getStartOffset() >= (stopSection));
   }
      
      if (b)
      {
         CrystalAssert.ASSERT(dataPosition.getSectionCode().getSectionNumber() == 0);
         if (gridLogger.isDebugEnabled())
         {
            gridLogger.debug("### Ending DataPosition " + dataPosition.toString());
         }
      }
      return b;
   }

   /**
    * Re-reads the group records of the data context from the given group level on.
    * @param firstGroupLevelToRead
    */
   private void refetchRecords(int firstGroupLevelToRead)
   throws DataEngineException, LogonFailureException    
   {
      // Group levels at or beyond lastGroupLevel need no refetch.
      if (firstGroupLevelToRead >= lowestLevelToFormat)
      {
         // nothing to refetch
         return;
      }
      else if (dataContext.isCurrentNull())
      {
         // an empty record; nothing to refetch
         return;
      }
      else
      {
         DataContext.DataContextPosition dataContextPosition = dataContext.savePosition();
         // refetch only when the previous record does not directly precede the current one
         if (dataContextPosition.currentRecord.recordNumber != (dataContextPosition.nextRecord.recordNumber-1))
         {
            if (gridLogger.isDebugEnabled())
            {
               logPosition("### Refetching records in dataContext... ");
            }
            DataContext.DataContextPosition pm = dataContextPosition;
            // Copies the saved position unchanged, except for the current record: its number is -1
            // and its eof is false.
            DataContext.DataContextPosition pmToMoveTo =
               new DataContext.DataContextPosition(pm.previousRecord.recordNumber, pm.previousRecord.groupStart,
                     pm.previousRecord.sequence, pm.previousRecord.hasHierarchy, pm.previousRecord.groupNumber,
                     pm.previousRecord.levels, 
                     pm.currentRecord.recordNumber, pm.currentRecord.groupStart,
                     pm.currentRecord.sequence, pm.currentRecord.hasHierarchy, pm.currentRecord.groupNumber,
                     pm.currentRecord.levels, 
               // the current record is read again
               -1, pm.nextRecord.groupStart, pm.nextRecord.sequence, false,
               pm.nextRecord.groupNumber, pm.nextRecord.levels, pm.index,
               pm.groupIndex, pm.pageIndex, pm.usingAlternate);
            
            // The flag is true only while lastGroupLevel lies within the group levels.
            dataContext.restorePosition(pmToMoveTo, null, 
                lowestLevelToFormat <= nGroupsInReport, lowestLevelToFormat, true);
            if (gridLogger.isDebugEnabled())
            {
               logPosition("### Done refetching records in dataContext... ");
            }
         }
      }
   }

   /**
    * Logs the record numbers of the data context position.
    */
   private void logPosition(String msg)
   {
      if (gridLogger.isDebugEnabled())
      {
         DataContext.DataContextPosition dataContextPosition = dataContext.savePosition();

         // -2 is logged when there is no group record.
         gridLogger.debug(msg
             + (dataContextPosition.previousRecord == null
                     ? -2
                     : dataContextPosition.previousRecord.recordNumber) 
             + " : " 
             + (dataContextPosition.currentRecord.recordNumber)
             + " : "
             + (dataContextPosition.nextRecord.recordNumber));
      }
   }

}
