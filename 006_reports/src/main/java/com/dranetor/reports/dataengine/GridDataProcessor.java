package com.dranetor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.LayoutElement;
import org.apache.log4j.Logger;

/**
 * Subclass of DataProcessor that has logic specific for processing grids
 */
abstract class GridDataProcessor extends DataProcessor implements GridRowIterator
{

    protected static final Logger log2 =
            Logger.getLogger("com.dranetor.reports.dataengine.griddataprocessor");
    private final DataProcessor parentProcessor;
    protected final LayoutElement reportSection;
    private int groupLimit;


    /**
     * Constructor for the grid data processor
     * @param pageColumn
     * @param pageSizeBound
     * @param localizedTextMgr
     * @param reportSection
     * @param breakHint
     * @param procState
     * @param parent
     * @throws DataEngineException
     */
    protected GridDataProcessor
      (
       PageColumn pageColumn,
       PageBounds.Snapshot pageSizeBound,
       boolean localizedTextMgr,
       LayoutElement reportSection,
       PageBreakSnapshot breakHint,
       ProcessorState procState,
       DataProcessor parent)
        throws DataEngineException
    {
        // Shares the parent's data source, and disables both fetch options for grid passes.
        super(
            pageColumn,
            localizedTextMgr,
            false,
            pageSizeBound,
            breakHint,
            procState,
            parent.getDataSource(),
            new FetchOptions(false, false));
        this.reportSection = reportSection;
        this.parentProcessor = parent;
    }

    /**
     * Places the page break index right after the last record
     * @param timeSnapshot
     */
    protected void adjustEndPosition(ProcessorState timeSnapshot)
    {
        // One past the last record means no page break falls inside the fetched records.
        this.pageBreakIndex = this.recordCount + 1;
    }

    /**
     * Processes a grid
     * @param grid
     * @param dc
     * @param pbi
     * @param groupLimit
     * @throws DataEngineException
     */
    void processGrid(GridSource grid, DataContext dc, int pbi, int groupLimit) throws DataEngineException
    {
        // Save range for later
        this.groupLimit = groupLimit;

        // Clear cached state
        resetCaches();

        // A page break index can only move earlier here, never later.
        if(pbi < this.pageBreakIndex)
        {
            this.pageBreakIndex = pbi;
        }

        // Restart from the beginning if at the grid's start position
        if(this.dataPosition.equals(grid.getStartPosition()))
        {
            // Rewinds so seekPosition can walk forward, because seeking only moves forward.
            setDataPosition(DataContext.START);
        }

        // Start in proper position
        openGrid(grid, false);

        // Move to correct position
        seekPosition(dc);

        // Must always have at least a page
        if(this.pageBreakIndex <= this.recordCount)
        {
            // Ensures the break index lies past the last record after seeking, so at least one
            // page is processed.
            this.pageBreakIndex = this.recordCount + 1;
        }

        // Refetch records if needed
        refetchRecords(pbi);

        if(log2.isDebugEnabled())
        {
            log2.debug("Grid processing starting at " + this.dataPosition);
        }
    }


    /*
     * Method move to the correct data position
     */
    private void seekPosition(DataContext dp) throws DataEngineException
    {
        // Should start before the end
        CrystalAssert.check(this.dataPosition.getPositionKey().compareTo(dp.getPositionKey()) <= 0);

        // Move
        do
        {
            // Done when arrive at end position
            if(this.dataPosition.getPositionKey().equals(dp.getPositionKey()))
            {
                // Stops without moving when already at the target.
                return;
            }
        }
        while(moveNext(false));

        // Position not found!!
        throw new DataEngineException(DataEngineResources.getFactory(), "FailedToReachPositionForGridProcessing");
    }

    /**
     * Grid processing does nothing before a flush
     *
     * @param isBeingExported
     */
    protected void onBeforeFlush(boolean isBeingExported) throws DataEngineException
    {
        // Nothing to do!
    }

    /**
     * Method to get reference to the report section
     * @return Appropriate layout element
     */
    LayoutElement getReportSection()
    {
        return this.reportSection;
    }

    /**
     * Moves through the detail sections of a group for the grid
     *
     * @return True if the next section was found, false otherwise
     */
    public boolean moveToNextDetailSectionsInGroup() throws DataEngineException
    {
        // Expects to be called only after the last detail section of the grid height, or at the
        // end of the data.
        CrystalAssert.check(this.dataPosition.getSectionPosition().getIndex() + 1 >= this.reportSection.getHeight() ||
                this.dataPosition.isAtEnd());


        // Save current position, used to check if moved to the next group
        DataContext lastDataPosition = this.dataPosition;
        if (log2.isDebugEnabled())
        {
            log2.debug("### Before Changing DataPosition: "+ this.dataPosition.toString());
        }
        // Loop through records until the end of the data position
        boolean foundNext = false;
        // Stops either on a later section of the same group or when the grid's range ends;
        // moveNext failing also ends the loop.
        while(moveNext(false)
              && !isEndOfDataPosition(lastDataPosition))
        {
            // Check if a later section was reached
            if(isSameSectionPending(lastDataPosition))
            {
                foundNext = true;
                break;
            }
        }

        if (foundNext)
        {
            if (log2.isDebugEnabled())
            {
                log2.debug("### moveToNextDetailSectionsInGroup DataPosition : "+ this.dataPosition.toString());
            }
        } 
        else
        {
            // When nothing further is found, the shared parent processor is rewound to its saved
            // position so it can continue.
            resetParentPosition();
        }
        return foundNext;
    }


    /**
     * Utility method to move parent processor back to correct position
     * @throws DataEngineException
     */
    protected void resetParentPosition() throws DataEngineException
    {
        DataContext dataPosition = this.parentProcessor.getDataPosition();
        // Re-seeks from START because the parent may have been moved by this processor's reads on
        // the shared data source.
        this.parentProcessor.setDataPosition(DataContext.START);
        this.parentProcessor.moveToPosition(dataPosition);
    }

    /*
     * Method checks to see if the end of a datacontext has been reached
     */
    private boolean isEndOfDataPosition(DataContext oldDataPosition)
    {
        boolean isEndOfDataPos = (this.dataPosition.isGroupStart() && this.reportSection.getHeight() == 0)
                            || (this.dataPosition.isDetail() && this.dataPosition.getSectionPosition().getIndex() + 1 >= this.reportSection.getHeight());
        
        if (!isEndOfDataPos)
        {
            // Section numbers at or beyond groupLimit, set in processGrid, also end the range.
            isEndOfDataPos = (this.dataPosition.getSectionNumber() >= this.groupLimit);
        }
        
        if (isEndOfDataPos)
        {
            // Ending positions are expected at the first object of their section.
            CrystalAssert.check(this.dataPosition.getSectionPosition().getObjectIndex() == 0);
            if (log2.isDebugEnabled())
                log2.debug("### Ending DataPosition " + this.dataPosition.toString());
        }
        return isEndOfDataPos;
    }

    /*
     * Method to check if the current position is past the old section
     */
    protected boolean isSameSectionPending(DataContext oldDc) throws DataEngineException
    {
        // If a special section then move to next position
        if(this.dataPosition.isHeader()
                || this.dataPosition.isFooter()
                || this.dataPosition.isSpecial())
        {
            return false;
        }

        // Otherwise compare to old section
        int lastSection = oldDc.getSectionNumber();
        if(oldDc.isHeader()
                || oldDc.isFooter())
        {
            // A header or footer counts as one section earlier, so the detail that follows it is
            // treated as a later section.
            lastSection -= 1;
        }

        // Return comparison
        return (this.dataPosition.getSectionNumber() > lastSection);
    }

    /*
     * Method to refetch records of the print state
     */
    private void refetchRecords(int pbi) throws DataEngineException
    {
        // Refetching applies only when processGrid moved the break index earlier.
        if(pbi >= this.pageBreakIndex)
        {
            return;
        }

        if(this.printState.isEmpty())
        {
            return;
        }

        // Save old page state
        PrintState.PageSnapshot ps = this.printState.saveState();

        // Only do if the record number does not directly precede the next one
        if(ps.currentSection.recordIndex != ps.nextSection.recordIndex - 1)
        {
            if(log2.isDebugEnabled())
            {
                logDataPosition("### Refetching records in dataContext... ");
            }

            // Copies the saved snapshot but clears the next record (-1, not fetched) so
            // restoreState fetches it again.
            PrintState.PageSnapshot ps2 = new PrintState.PageSnapshot(
                                               ps.previousSection.recordIndex,
                                               ps.previousSection.groupIndex,
                                               ps.previousSection.sectionIndex,
                                               ps.previousSection.fetched,
                                                ps.previousSection.objectIndex,
                                                ps.previousSection.pageIndex,

                                               ps.currentSection.recordIndex,
                                               ps.currentSection.groupIndex,
                                               ps.currentSection.sectionIndex,
                                               ps.currentSection.fetched,
                                             ps.currentSection.objectIndex,
                                               ps.currentSection.pageIndex,

                                               -1,
                                               ps.nextSection.groupIndex, ps.nextSection.sectionIndex,
                                               false,
                                               ps.nextSection.objectIndex,
                                               ps.nextSection.pageIndex,

                                               ps.index, ps.groupCount,
                                               ps.pageNumber, ps.usesAlt);

            this.printState.restoreState(ps2,
                                            null,
                                            (this.pageBreakIndex <= this.recordCount),
                                            this.pageBreakIndex,
                                            true);

            if (log2.isDebugEnabled())
                logDataPosition("### Done refetching records in dataContext... ");
        }
    }

    private void logDataPosition(String header)
    {
        if (log2.isDebugEnabled())
        {
            // A null previous section is logged as -2.
            PrintState.PageSnapshot ps = this.printState.saveState();
            log2.debug (header +
                    ((ps.previousSection==null)?-2:ps.previousSection.recordIndex) +
                    " : " + ps.currentSection.recordIndex + " : " + ps.nextSection.recordIndex);
        }
    }
}
