package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.IGridDataProcessorKey;

import org.apache.log4j.Logger;

/**
 * Data processor that walks the records of one grid (cross-tab) group, sharing state with the
 * parent processor it is built from.
 */
abstract class GridDataProcessor extends DataProcessor2
    implements IGridDataProcessor
{

    protected GridDataProcessor(ProcessingContext processingcontext, GlobalFormulaState.Snapshot snapshot, boolean flag, IGridDataProcessorKey igriddataprocessorkey, TotalPageCountCacheInfo totalpagecountcacheinfo, DataProcessorInitialInfo dataprocessorinitialinfo, 
            DataProcessor2 dataprocessor2)
        throws DataEngineException
    {
        // Built with the parent's shared state and options that turn off both flags of
        // DataProcessorOptions.
        super(processingcontext, flag, false, snapshot, totalpagecountcacheinfo, dataprocessorinitialinfo, dataprocessor2.getSharedState(), new DataProcessorOptions(false, false));
        key = igriddataprocessorkey;
        parent = dataprocessor2;
    }

    @Override
    protected void resetStartIndex(DataProcessorInitialInfo dataprocessorinitialinfo)
    {
        startIndex = recordIndex + 1;
    }

    /**
     * Positions the processor at the start of a grid: i is the first record index needed, j the
     * record number at which the group ends.
     */
    void startGrid(GroupPairWrapper grouppairwrapper, DataPosition dataposition, int i, int j)
        throws DataEngineException
    {
        lastIndex = j;
        resetState();
        // The start index only moves back, so records from i onward are refetched if needed.
        if(i < startIndex)
            startIndex = i;
        // When already sitting at the group's start, it goes back to INITIAL so moveToGroup begins
        // from a known state.
        if(currentPosition.equals(grouppairwrapper.getStartPosition()))
            setPosition(DataPosition.INITIAL);
        moveToGroup(grouppairwrapper, false);
        advanceToPosition(dataposition);
        // Records up to the current one are already present, so the start index is kept just past
        // them.
        if(startIndex <= recordIndex)
            startIndex = recordIndex + 1;
        refetchRecords(i);
        if(LOG.isDebugEnabled())
            LOG.debug("Grid processing starting at " + currentPosition);
    }

    /**
     * Moves forward only; the target record key must not be before the current one, and running
     * out of records is an error.
     */
    private void advanceToPosition(DataPosition dataposition)
        throws DataEngineException
    {
        CrystalAssert.check(currentPosition.getRecordKey().compareTo(dataposition.getRecordKey()) <= 0);
        while(!currentPosition.getRecordKey().equals(dataposition.getRecordKey()))
            if(!moveNext(false))
                throw new DataEngineException(DataEngineResources.getFactory(), "FailedToReachPositionForGridProcessing");

    }

    @Override
    protected void onPrepare(boolean flag)
        throws DataEngineException
    {
    }

    IGridDataProcessorKey getKey()
    {
        return key;
    }

    /**
     * Moves to the next detail record in the current group; when none is left, the parent's
     * position is restored and false returned.
     */
    public boolean moveToNextDetailSectionInGroup()
        throws DataEngineException
    {
        CrystalAssert.check(currentPosition.getGroupInfo().getLevel() + 1 >= key.getGroupLevel() || currentPosition.isAtEnd());
        boolean flag = false;
        DataPosition dataposition = currentPosition;
        if(LOG.isDebugEnabled())
            LOG.debug("### Before Changing DataPosition: " + currentPosition.toString());
        while(moveNext(false) && !isGroupEnd(dataposition)) 
            if(isBeyondPosition(dataposition))
            {
                flag = true;
                break;
            }
        if(flag)
        {
            if(LOG.isDebugEnabled())
                LOG.debug("### moveToNextDetailSectionsInGroup DataPosition : " + currentPosition.toString());
        } else
        {
            restoreParentPosition();
        }
        return flag;
    }

    /**
     * The parent is reset to INITIAL before seeking so the seek starts from a clean state rather
     * than wherever grid processing left it.
     */
    protected void restoreParentPosition()
        throws DataEngineException
    {
        DataPosition dataposition = parent.getPosition();
        parent.setPosition(DataPosition.INITIAL);
        parent.seekTo(dataposition);
    }

    private boolean isGroupEnd(DataPosition dataposition)
    {
        // The group ends at the report start for level 0, at a group footer at or above the key's
        // level, or once lastIndex is reached.
        boolean flag = currentPosition.isAtStart() && key.getGroupLevel() == 0 || currentPosition.isAtGroupEnd() && currentPosition.getGroupInfo().getLevel() + 1 <= key.getGroupLevel();
        if(!flag)
            flag = currentPosition.getRecordNumber() >= lastIndex;
        if(flag)
        {
            CrystalAssert.check(currentPosition.getGroupInfo().getSubLevel() == 0);
            if(LOG.isDebugEnabled())
                LOG.debug("### Ending DataPosition " + currentPosition.toString());
        }
        return flag;
    }

    /**
     * Header, footer and out-of-detail positions never count as past; a header or footer reference
     * counts as one record earlier. Example: reference in a header at record 7 makes record 7
     * itself count as beyond.
     */
    protected boolean isBeyondPosition(DataPosition dataposition)
        throws DataEngineException
    {
        if(currentPosition.isInHeader() || currentPosition.isInFooter() || currentPosition.isOutsideDetail())
            return false;
        int i = dataposition.getRecordNumber();
        if(dataposition.isInHeader() || dataposition.isInFooter())
            i--;
        return currentPosition.getRecordNumber() > i;
    }

    /**
     * Refetches only when needed records lie before the start index, the context is incomplete,
     * and the current record is not already the last loaded one.
     */
    private void refetchRecords(int i)
        throws DataEngineException
    {
        if(i >= startIndex)
            return;
        if(dataContext.isComplete())
            return;
        DataContext.DataContextPosition datacontextposition = dataContext.getContextPosition();
        if(datacontextposition.current.index != datacontextposition.end.index - 1)
        {
            if(LOG.isDebugEnabled())
                logPosition("### Refetching records in dataContext... ");
            // Same position copied, except the end index set to -1 and its valid flag false, so
            // the refetch does not stop at the old end.
            DataContext.DataContextPosition datacontextposition1 = new DataContext.DataContextPosition(datacontextposition.start.index, datacontextposition.start.offset, datacontextposition.start.key, datacontextposition.start.valid, datacontextposition.start.block, datacontextposition.start.page, datacontextposition.current.index, datacontextposition.current.offset, datacontextposition.current.key, datacontextposition.current.valid, datacontextposition.current.block, datacontextposition.current.page, -1, datacontextposition.end.offset, datacontextposition.end.key, false, datacontextposition.end.block, datacontextposition.end.page, datacontextposition.recordCount, 
                datacontextposition.groupCount, datacontextposition.pageCount, datacontextposition.totalCount);
            dataContext.refetch(datacontextposition1, null, startIndex <= recordIndex, startIndex, true);
            if(LOG.isDebugEnabled())
                logPosition("### Done refetching records in dataContext... ");
        }
    }

    private void logPosition(String s)
    {
        if(LOG.isDebugEnabled())
        {
            DataContext.DataContextPosition datacontextposition = dataContext.getContextPosition();
            LOG.debug(s + (datacontextposition.start == null ? -2 : datacontextposition.start.index) + " : " + datacontextposition.current.index + " : " + datacontextposition.end.index);
        }
    }

    protected static final Logger LOG = Logger.getLogger("com.jalrolor.reports.dataengine.griddataprocessor");
    private int lastIndex;
    protected final IGridDataProcessorKey key;
    private final DataProcessor2 parent;

}
