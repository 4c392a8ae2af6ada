/*
 * Provides the shared plumbing for totallers: it holds the totaller info, group path, group-name
 * fetcher, statistics and a summary manager. processRow filters each row through the group options
 * before passing it to the subclass's processMatchingRow. applyTranslation answers record lookups
 * from a GroupRecordTranslator cache, asking the subclass's fillCache to load a missing record and
 * failing if it still cannot be found. dumpTree logs a node and its ancestors for debugging.
 */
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
 * This class implements some base functionality shared by totallers.
 */
abstract class BaseTotaller implements ITotaller {
    protected final TotallerInfo info;

    private final SummaryManager summaryManager;
    /**
     * Kept across applyTranslation calls and filled only on demand by fillCache, so repeated
     * lookups of cached records skip the subclass.
     */
    private GroupRecordTranslator recordCache = new GroupRecordTranslator();

    private final SubtotalStatistics statistics;
    private final IFetchGroupName groupNameFetcher;
    /**
     * isReady reports true only when this flag is set and the info uses simple grouping.
     */
    protected boolean active = false;
    private final GroupPath groupPath;

    private final static int defaultLimit = 25;

    BaseTotaller(TotallerInfo ti, GroupPath gp, IFetchGroupName ip, SummaryManager sm) {
        info = ti;
        this.groupPath = gp;
        this.groupNameFetcher = ip;
        statistics = new SubtotalStatistics(info);
        // With no manager supplied, this totaller builds its own from the info; otherwise the
        // given manager is shared.
        if (sm == null)
            summaryManager = new SummaryManager(info);
        else
            summaryManager = sm;
    }

    @Override
    public TotallerInfo getInfo() {
        return this.info;
    }

    protected abstract void processMatchingRow(IRow row) throws TotallerException;

    @Override
    public final void processRow(IRow row) throws TotallerException {
        // Rows that fail the group options never reach processMatchingRow.
        if (info.matchesGroupOptions(row)) {
            processMatchingRow(row);
        }
    }

    @Override
    public ITotallerStatistics getStatistics() throws TotallerException {
        return statistics;
    }

    IFetchGroupName getFetchGroupName() {
        return groupNameFetcher;
    }

    public SummaryManager getSummaryManager() {
        return summaryManager;
    }

    void setStatisticsLevel(int level) {
        statistics.setLevel(level);
    }

    GroupPath getGroupPath() {
        return groupPath;
    }

    abstract void fillCache(int n, GroupRecordTranslator cache) throws TotallerException;

    /**
     * Translations are looked up in a cache. When the record is not in the cache,
     * the cache is filled for that record and the lookup is repeated.
     */
    @Override
    public void applyTranslation(int recordNumber, ITranslateRecord ws) throws TotallerException {
        // Records past the end are suppressed.
        if (recordNumber >= getRecordCount()) {
            // Any record at or past the end is suppressed and its index is pinned to the record
            // count: with 10 records, a request for record 12 yields index 10.
            ws.setSuppressed(true);
            ws.setIndex(getRecordCount());
            return;
        }

        boolean wasInCache = recordCache.applyTo(recordNumber, ws);

        if (!wasInCache) {
            // fillCache must load the translation for this record into the cache, so the second
            // applyTo below can succeed.
            fillCache(recordNumber, recordCache);

            // If recordCache doesn't contain it after trying to fill it, that's
            // a big problem.
            if (!recordCache.applyTo(recordNumber, ws)) {
                // Reached only when fillCache left the requested record out of the cache.
                throw new TotallerException("JRC00003619", "", TotallerResources.getFactory(), "Invalid record number");
            }
        }
    }

    @Override
    public void reset() {
    }

    boolean isReady() {
        return active && info.isSimpleGrouping();
    }

    void dumpTree(ITotallerNode node, String message) throws TotallerException {
        if (message != null) {
            info.getLogger().debug(message);
        }

        // With no starting node, the dump begins at findNode(0, 0).
        if (node == null)
            node = findNode(0, 0);

        if (node != null) {
            node.describe("", false, true);

            // Each ancestor is dumped recursively with a null message, so the message is logged
            // once while each ancestor's own ancestors are described again.
            for (int i = 0; i < node.getLevel(); ++i)
                dumpTree(node.getAncestor(i), null);
        }
    }

}
