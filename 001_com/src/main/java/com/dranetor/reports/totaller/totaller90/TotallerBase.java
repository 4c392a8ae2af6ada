package com.dranetor.reports.totaller.totaller90;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.totaller.IFetchGroupName;
import com.dranetor.reports.totaller.ITotaller;
import com.dranetor.reports.totaller.ITotallerNode;
import com.dranetor.reports.totaller.ITotallerStatistics;
import com.dranetor.reports.totaller.ITranslateRecord;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.summaries.SummaryManager;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;

/**
 * Base class for totallers.
 */
abstract class TotallerBase implements ITotaller
{

    private static final int DEFAULT_CAPACITY = 25;

    /**
     * reference to the root totaler info for this level
     */
    protected final TotallerInfo totallerInfo;

    /** collects statistical information */
    private final SubtotalStatistics statistics;

    /** fetches the group names */
    private final IFetchGroupName groupNameFetcher;

    /** group path of this totaller */
    private final GroupPath groupPath;

    /** manager for the summaries which are part of the report */
    private final SummaryManager summaryManager;

    /** a small cached range of records */
    private RecordWindow recordWindow = new RecordWindow();

    /** set once the totaller has been prepared */
    protected boolean prepared = false;

    TotallerBase(TotallerInfo ti, GroupPath p, IFetchGroupName getGroupName, SummaryManager sm)
    {
        totallerInfo = ti;

        groupPath = p;
        groupNameFetcher = getGroupName;
        statistics = new SubtotalStatistics(ti);
        // A null manager makes a new one for this info; otherwise the given manager is used, so it
        // can be shared.
        if (sm == null)
            summaryManager = new SummaryManager(ti);
        else
            summaryManager = sm;
    }

    //////////////////////////////////////////////////////////////////////////////////
    //
    //  ITotaller
    //
    //////////////////////////////////////////////////////////////////////////////////

    /**
     * @see ITotaller#getTotallerInfo
     */
    public TotallerInfo getTotallerInfo()
    {
        return totallerInfo;
    }

    /**
     * only called if the row is selected
     * @param row
     * @throws TotallerException
     */
    protected abstract void processRow(IRow row) throws TotallerException;

    /**
     * Called once for each row we are receiving
     *
     * @param row
     * @throws TotallerException
     */
    public final void addRow(IRow row) throws TotallerException
    {
        // Rows failing record selection are dropped here, so processRow only ever sees selected
        // rows.
        if (!totallerInfo.isRecordSelected(row))
            return;

        processRow(row);
    }

    /**
     * Returns the statistics collected while the totalling were performed.
     */
    public ITotallerStatistics getStatistics() throws TotallerException
    {
        return statistics;
    }

    /**
     * Gets the group name fetcher.
     */
    IFetchGroupName getNameFetcher()
    {
        return groupNameFetcher;
    }

    /**
     * Returns the summary manager.
     */
    public SummaryManager getSummaryManager()
    {
        return summaryManager;
    }

    /**
     * Passes the value on to the statistics.
     */
    void setCurrentRecord(int i)
    {
        statistics.incrementCount(i);
    }

    /**
     * Returns the group path for this totaller.
     */
    GroupPath getGroupPath()
    {
        return groupPath;
    }

    /**
     * fills the cache with the range around the record
     * @param recNo
     * @throws TotallerException
     */
    abstract void fillCache(int recNo, RecordWindow cache) throws TotallerException;

    
    /**
     * Fills the group information of the record, refilling the cached range if needed.
     */
    public void translateRecord(int recNo, ITranslateRecord tr) throws TotallerException
    {
        // Numbers at or past the end do not touch the cache. They report end of records, with the
        // record count as the record number.
        if (recNo >= getRecordCount())
        {
            tr.setEndOfRecords(true);
            tr.setRecordNumber(getRecordCount());
            return;
        }
        
        // Try the cached window first. On a miss, refill it around recNo and try once more. A
        // second miss means the refill did not cover recNo.
        if (!recordWindow.fillRecord(recNo, tr))
        {
            fillCache(recNo, recordWindow);
            if (!recordWindow.fillRecord(recNo, tr))
            {
                throw new TotallerException("JRC00003619", "", TotallerResources.getFactory(), "Invalid record number");
            }
        }
    }

    public void dispose()
    {
    }


    /**
     * internal verification code, logs the name and walks the tree
     * @param node
     * @param name
     * @throws TotallerException
     */
    void traverse(ITotallerNode node, String name) throws TotallerException
    {
        if (name != null)
            totallerInfo.getLogger().debug(name);

        // With no node given, the walk starts at getNode(0, 0).
        if (node == null)
            node = getNode(0, 0);

        if (node != null)
        {
            // Every visited node gets setGroupName, depth first. Only the top call logs, since
            // recursive calls pass a null name.
            node.setGroupName("", false, true);
            for (int i =0; i < node.getCount(); ++i)
                traverse(node.getChildAt(i), null);
        }
    }

    /**
     * check for grouping enabled and the totaller is successfully prepared
     * @return true if totaller can now be used
     */
    boolean isReady()
    {
        // Both preparation and grouping enabled are required.
        return prepared && totallerInfo.isGroupingEnabled();
    }
}
