/*
 * Runs a child data processor that walks the detail sections of one group for grid output,
 * starting where startGrid puts it and stepping with hasMoreGridData. startGrid must come first:
 * it clears caches, replays the saved print state, advances section by section to the target
 * position and refetches records when needed. hasMoreGridData moves forward until it finds a
 * detail section past its starting one or reaches the group end; when it finds none it re-seeks
 * the parent processor to the parent's current position. The key's group level bounds the walk,
 * and sectionCacheDepth decides whether records are refetched.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.IGridDataProcessorKey;

import org.apache.log4j.Logger;

abstract class GridDataProcessor extends DataProcessor2
    implements IGridDataProcessor
{

    /**
     * Shares the parent's data source and passes fixed DataProcessorOptions(false, false); the
     * parent is kept for restoreParentPosition.
     */
    protected GridDataProcessor(DataEngineContext processingcontext, GlobalFormulaState.Snapshot snapshot, boolean flag, IGridDataProcessorKey igriddataprocessorkey, TotalPageCountCacheInfo totalpagecountcacheinfo, DataProcessorInitialInfo dataprocessorinitialinfo, 
            DataProcessor2 dataprocessor2)
        throws DataEngineException
    {
        super(processingcontext, flag, false, snapshot, totalpagecountcacheinfo, dataprocessorinitialinfo, dataprocessor2.getDataSource(), new DataProcessorOptions(false, false));
        key = igriddataprocessorkey;
        parent = dataprocessor2;
    }

    @Override
    protected void initSectionDepth(DataProcessorInitialInfo dataprocessorinitialinfo)
    {
        // Caches one level deeper than the group depth; startGrid may lower this for a call and
        // then restores it.
        sectionCacheDepth = groupDepth + 1;
    }

    /**
     * j becomes lastIndex, the section index at which isGroupEnd stops the walk; i may lower
     * sectionCacheDepth for the print-state replay and is later compared with it in
     * refetchRecords.
     */
    void startGrid(SummaryState grouppairwrapper, DataPosition dataposition, int i, int j)
        throws DataEngineException
    {
        lastIndex = j;
        clearCaches();
        if(i < sectionCacheDepth)
            sectionCacheDepth = i;
        // When already sitting at the group's start, it goes back to the first position so applyPrintState begins
        // from a known state.
        if(dataPosition.equals(grouppairwrapper.getPosition()))
            setDataPosition(DataPosition.firstPosition);
        applyPrintState(grouppairwrapper, false);
        // Moves forward from the replayed state to the grid's start section, which must be at or
        // after the current section.
        advanceToPosition(dataposition);
        // Restored after advancing: with groupDepth 2 and i 1, depth drops to 1, returns to 3, and
        // refetchRecords(1) runs because 1 < 3; with i 3 nothing is lowered and refetchRecords
        // returns at once.
        if(sectionCacheDepth <= groupDepth)
            sectionCacheDepth = groupDepth + 1;
        refetchRecords(i);
        if(LOG.isDebugEnabled())
            LOG.debug("Grid processing starting at " + dataPosition);
    }

    private void advanceToPosition(DataPosition dataposition)
        throws DataEngineException
    {
        // Only forward movement works: one section per step until the section instances match, and
        // running out of sections throws FailedToReachPositionForGridProcessing.
        CrystalAssert.check(dataPosition.getSectionInstance().compareTo(dataposition.getSectionInstance()) <= 0);
        while(!dataPosition.getSectionInstance().equals(dataposition.getSectionInstance()))
            if(!advanceToNextSection(false))
                throw new DataEngineException(DataEngineResources.getFactory(), "FailedToReachPositionForGridProcessing");

    }

    /**
     * Left empty, so grid processing does not refresh the print state cache.
     */
    @Override
    protected void updatePrintStateCache(boolean flag)
        throws DataEngineException
    {
    }

    IGridDataProcessorKey getKey()
    {
        return key;
    }

    @Override
    public boolean hasMoreGridData()
        throws DataEngineException
    {
        // Expects to sit at or below the key's group level, or at the end of data.
        CrystalAssert.check(dataPosition.getSectionCode().getGroupNumber() + 1 >= key.getGroupLevel() || dataPosition.isAtEnd());
        boolean flag = false;
        // The starting position is kept so each step is measured against it.
        DataPosition dataposition = dataPosition;
        if(LOG.isDebugEnabled())
            LOG.debug("### Before Changing DataPosition: " + dataPosition.toString());
        // The loop stops at the end of data, at the group end, or at the first detail section past
        // the start; only the last case reports more data.
        while(advanceToNextSection(false) && !isGroupEnd(dataposition)) 
            if(isBeyondPosition(dataposition))
            {
                flag = true;
                break;
            }
        if(flag)
        {
            if(LOG.isDebugEnabled())
                LOG.debug("### moveToNextDetailSectionsInGroup DataPosition : " + dataPosition.toString());
        } else
        {
            // No more rows, so the parent is re-seeked to its own current position.
            restoreParentPosition();
        }
        return flag;
    }

    /**
     * The parent is reset to the first position before seeking so the seek starts from a clean state rather
     * than wherever grid processing left it.
     */
    protected void restoreParentPosition()
        throws DataEngineException
    {
        DataPosition dataposition = parent.getDataPosition();
        parent.setDataPosition(DataPosition.firstPosition);
        parent.seekTo(dataposition);
    }

    /**
     * Group end is the start of data for a level-0 key, a group footer whose group number plus one
     * is at most the key's level, or a section index at or past lastIndex; key level 2 and a
     * footer of group number 1 give 1 + 1 <= 2, which ends the walk.
     */
    private boolean isGroupEnd(DataPosition dataposition)
    {
        boolean flag = dataPosition.isAtStart() && key.getGroupLevel() == 0 || dataPosition.isGroupFooter() && dataPosition.getSectionCode().getGroupNumber() + 1 <= key.getGroupLevel();
        if(!flag)
            flag = dataPosition.getSectionIndex() >= lastIndex;
        if(flag)
        {
            CrystalAssert.check(dataPosition.getSectionCode().getSectionNumber() == 0);
            if(LOG.isDebugEnabled())
                LOG.debug("### Ending DataPosition " + dataPosition.toString());
        }
        return flag;
    }

    /**
     * Only detail sections qualify; when the start was outside the detail and page areas the
     * threshold drops by one, so start index 5 in a header gives threshold 4 and a detail section
     * at index 5 counts as beyond.
     */
    protected boolean isBeyondPosition(DataPosition dataposition)
        throws DataEngineException
    {
        if(!dataPosition.isDetailArea())
            return false;
        int i = dataposition.getSectionIndex();
        if(!dataposition.isDetailArea() && !dataposition.isPageArea())
            i--;
        return dataPosition.getSectionIndex() > i;
    }

    private void refetchRecords(int i)
        throws DataEngineException
    {
        // Nothing is refetched when i is at or past the cache depth, or at end of file.
        if(i >= sectionCacheDepth)
            return;
        if(dataContext.isEof())
            return;
        DataContext.DataContextPosition datacontextposition = dataContext.capturePosition();
        // Refetches only when the current and next record indices are not consecutive; the copied
        // position differs from the captured one only in next's record index, set to -1, and its
        // group-changed flag, set to false.
        if(datacontextposition.current.recordIndex != datacontextposition.next.recordIndex - 1)
        {
            if(LOG.isDebugEnabled())
                logPosition("### Refetching records in dataContext... ");
            DataContext.DataContextPosition datacontextposition1 = new DataContext.DataContextPosition(datacontextposition.previous.recordIndex, datacontextposition.previous.groupStart, datacontextposition.previous.level, datacontextposition.previous.groupChanged, datacontextposition.previous.groupLastRecord, datacontextposition.previous.hierarchyLevels, datacontextposition.current.recordIndex, datacontextposition.current.groupStart, datacontextposition.current.level, datacontextposition.current.groupChanged, datacontextposition.current.groupLastRecord, datacontextposition.current.hierarchyLevels, -1, datacontextposition.next.groupStart, datacontextposition.next.level, false, datacontextposition.next.groupLastRecord, datacontextposition.next.hierarchyLevels, datacontextposition.recordNumber, 
                datacontextposition.pageNumber, datacontextposition.positionIndex, datacontextposition.hasSavedCursor);
            dataContext.applyPosition(datacontextposition1, null, sectionCacheDepth <= groupDepth, sectionCacheDepth, true);
            if(LOG.isDebugEnabled())
                logPosition("### Done refetching records in dataContext... ");
        }
    }

    /**
     * -2 in the log line means there is no previous position.
     */
    private void logPosition(String s)
    {
        if(LOG.isDebugEnabled())
        {
            DataContext.DataContextPosition datacontextposition = dataContext.capturePosition();
            LOG.debug(s + (datacontextposition.previous == null ? -2 : datacontextposition.previous.recordIndex) + " : " + datacontextposition.current.recordIndex + " : " + datacontextposition.next.recordIndex);
        }
    }

    protected static final Logger LOG = Logger.getLogger("com.jalrolor.reports.dataengine.griddataprocessor");
    private int lastIndex;
    protected final IGridDataProcessorKey key;
    private final DataProcessor2 parent;

}
