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

    protected GridDataProcessor(DataEngineContext processingcontext, GlobalFormulaState.Snapshot snapshot, boolean flag, IGridDataProcessorKey igriddataprocessorkey, TotalPageCountCacheInfo totalpagecountcacheinfo, DataProcessorInitialInfo dataprocessorinitialinfo, 
            DataProcessor2 dataprocessor2)
        throws DataEngineException
    {
        // Built with the parent's shared state and options that turn off both flags of
        // DataProcessorOptions.
        super(processingcontext, flag, false, snapshot, totalpagecountcacheinfo, dataprocessorinitialinfo, dataprocessor2.getDataSource(), new DataProcessorOptions(false, false));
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
    void startGrid(SummaryState grouppairwrapper, DataPosition dataposition, int i, int j)
        throws DataEngineException
    {
        lastIndex = j;
        resetState();
        // The start index only moves back, so records from i onward are refetched if needed.
        if(i < startIndex)
            startIndex = i;
        // When already sitting at the group's start, it goes back to the first position so applyPrintState begins
        // from a known state.
        if(dataPosition.equals(grouppairwrapper.getPosition()))
            setDataPosition(DataPosition.firstPosition);
        applyPrintState(grouppairwrapper, false);
        advanceToPosition(dataposition);
        // Records up to the current one are already present, so the start index is kept just past
        // them.
        if(startIndex <= recordIndex)
            startIndex = recordIndex + 1;
        refetchRecords(i);
        if(LOG.isDebugEnabled())
            LOG.debug("Grid processing starting at " + dataPosition);
    }

    /**
     * Moves forward only; the target record key must not be before the current one, and running
     * out of records is an error.
     */
    private void advanceToPosition(DataPosition dataposition)
        throws DataEngineException
    {
        CrystalAssert.check(dataPosition.getRecordKey().compareTo(dataposition.getRecordKey()) <= 0);
        while(!dataPosition.getRecordKey().equals(dataposition.getRecordKey()))
            if(!advanceToNextSection(false))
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
    @Override
    public boolean hasMoreGridData()
        throws DataEngineException
    {
        CrystalAssert.check(dataPosition.getGroupInfo().getLevel() + 1 >= key.getGroupLevel() || dataPosition.isAtEnd());
        boolean flag = false;
        DataPosition dataposition = dataPosition;
        if(LOG.isDebugEnabled())
            LOG.debug("### Before Changing DataPosition: " + dataPosition.toString());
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

    private boolean isGroupEnd(DataPosition dataposition)
    {
        // The group ends at the report start for level 0, at a group footer at or above the key's
        // level, or once lastIndex is reached.
        boolean flag = dataPosition.isAtStart() && key.getGroupLevel() == 0 || dataPosition.isAtGroupEnd() && dataPosition.getGroupInfo().getLevel() + 1 <= key.getGroupLevel();
        if(!flag)
            flag = dataPosition.getRecordNumber() >= lastIndex;
        if(flag)
        {
            CrystalAssert.check(dataPosition.getGroupInfo().getSubLevel() == 0);
            if(LOG.isDebugEnabled())
                LOG.debug("### Ending DataPosition " + dataPosition.toString());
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
        if(dataPosition.isInHeader() || dataPosition.isInFooter() || dataPosition.isOutsideDetail())
            return false;
        int i = dataposition.getRecordNumber();
        if(dataposition.isInHeader() || dataposition.isInFooter())
            i--;
        return dataPosition.getRecordNumber() > i;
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
