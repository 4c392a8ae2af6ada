/*
 * Base for totallers that serves record lookups and writes the group tree to an archive.
 * translateRecord answers each request from a RecordCache. On a miss it asks the subclass's
 * loadRecords to fill the cache, then looks again. encapsulate writes a header record with the
 * level count, a visibility mask and the root's child count. It then writes, for each level, a
 * start record, the node records chosen by encapsulateLevel and written by encapsulateNode, and an
 * end record, and closes with an empty record. setPresorted stores the flag and path that the
 * isPresorted predicates and getCurrentPath later read.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.BitVector;
import com.jalrolor.reports.common.CommonResources;
import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.totaller.IBuildAnalysisGrid;
import com.jalrolor.reports.totaller.IFetchGroupConditionFieldValue;
import com.jalrolor.reports.totaller.IFetchGroupName;
import com.jalrolor.reports.totaller.ITotaller;
import com.jalrolor.reports.totaller.ITotallerNode;
import com.jalrolor.reports.totaller.ITotallerStatistics;
import com.jalrolor.reports.totaller.ITranslateRecord;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.TotallerResources;
import com.jalrolor.reports.totaller.summaries.SummaryManager;
import com.jalrolor.reports.totaller.totallerinfo.TotallerInfo;

import java.util.ArrayList;

import org.apache.log4j.Logger;

abstract class BaseTotaller implements ITotaller
{
    protected final TotallerInfo info;
    /**
     * Set only through setPresorted; the isPresorted predicates combine it with the group
     * structure held in info.
     */
    protected boolean presorted = false;
    private final TotallerStatistics statistics;  
    protected final FormattedGridColumn formattedColumn;

    private final IFetchGroupName groupNameFetcher;
    private final IFetchGroupConditionFieldValue groupConditionFetcher;
    private final IBuildAnalysisGrid analysisGridBuilder;    
    private final SummaryManager summaryManager;
    private GroupPath currentPath = null;
    /**
     * Filled by loadRecords when translateRecord misses, after which the lookup is tried once
     * more.
     */
    private RecordCache recordCache = new RecordCache();

    /**
     * Caps the levels encapsulate writes and sizes its per-level node limit array, so the level
     * count is clipped to it before that array is indexed.
     */
    private static final int MAX_LEVELS = 25;

    BaseTotaller(TotallerInfo info, IFetchGroupName groupNameFetcher, IBuildAnalysisGrid analysisGridBuilder, SummaryManager summaryManager, IFetchGroupConditionFieldValue groupConditionFetcher)
    {
        this.info = info;
        this.groupNameFetcher = groupNameFetcher;
        this.groupConditionFetcher = groupConditionFetcher;
        this.analysisGridBuilder = analysisGridBuilder;

        this.statistics = new TotallerStatistics(info);
        this.formattedColumn = new FormattedGridColumn(info);

        // When no summary manager is passed, one is built from the same totaller info.
        if (summaryManager == null)
        {
            this.summaryManager = new SummaryManager(info);
        }
        else
        {
            this.summaryManager = summaryManager;
        }

    }

    public void setPresorted(boolean presorted, GroupPath path)
    {
        this.presorted = presorted;
        this.currentPath = path;
        if (info.getLogger().isDebugEnabled())
        {
            if (presorted)
            {
                info.getLogger().debug("Totaller expects presorted data");
            }
            else
            {
                info.getLogger().debug("Totaller does not expect presorted data");
            }
        }
    }

    public TotallerInfo getTotallerInfo()
    {
        return info;
    }

    public ITotallerStatistics getStatistics()
    {
        return statistics;
    }


    public void reset()
    {
    }

    public ArrayList getGroupList()
    {
        return null;
    }

    IFetchGroupName getGroupNameFetcher()
    {
        return groupNameFetcher;
    }

    IFetchGroupConditionFieldValue getGroupConditionFetcher()
    {
        return groupConditionFetcher;
    }

    IBuildAnalysisGrid getAnalysisGridBuilder()
    {
        return analysisGridBuilder;
    }

    SummaryManager getSummaryManager()
    {
        return summaryManager;
    }

    FormattedGridColumn getFormattedColumn()
    {
        return formattedColumn;
    }

    boolean isPresorted()
    {
        return presorted;
    }

    boolean isSupported()
    {
        return true;
    }

    boolean isPresortedWithHeaders()
    {
        return this.presorted && this.info.hasHeaders();
    }

    boolean isPresortedFlat()
    {
        return this.presorted && !this.info.hasNestedGroups();
    }

    boolean isUnsortedFlat()
    {
        return !this.presorted && !this.info.hasNestedGroups();
    }

    boolean hasNested()
    {
        return this.info.hasNestedGroups();
    }

    /**
     * Sets level of statistics characteristics collected
     *
     * @param level
     */
    void setStatisticsLevel(int level)
    {
        this.statistics.setCurrentIndex(level);
    }

    GroupPath getCurrentPath()
    {
        return currentPath;
    }

    abstract void loadRecords(int i, RecordCache cache) throws TotallerException;

    public void translateRecord(int i, ITranslateRecord record) throws TotallerException
    {
        // An index at or past the record count is not an error: the record is marked out of range
        // and numbered with the count, so callers can detect the end of the data.
        if (i >= this.getRecordCount())
        {
            record.setOutOfRange(true);
            record.setRecordNumber(this.getRecordCount());
            return;
        }
        // A miss triggers one subclass load for index i; a second miss means loadRecords did not
        // supply that record, which is reported as an invalid record number.
        if (!recordCache.lookup(i, record))
        {
            // not found in cache, do an update and try again.
            loadRecords(i, recordCache);
            if (!recordCache.lookup(i, record))
            {
                throw new TotallerException(TotallerResources.getFactory(), "Invalid record number");
            }
        }
    }

    void dumpTree(ITotallerNode node, String msg)
    {
        if (msg != null)
        {
            // The message is logged only once, at the top, because the recursive calls pass null.
            info.getLogger().debug(msg);
        }

        if (node == null)
        {
            // A null node means start from the root, fetched as getNode(0, 0).
            node = getNode(0, 0);
        }

        if (node != null)
        {
            node.dump("", false, true);
            for (int i = 0; i < node.getChildCount(); i++)
            {
                dumpTree(node.getChild(i), null);
            }
        }
    }

    /**
     * Encapsulates the totaller: the number of group levels, the visibility mask and the number of records,
     * followed by the nodes, a level at a time.
     *
     * @param maxNNodes - for each level
     * @throws ArchiveException
     */
    public void encapsulate(ITslvOutputRecordArchive archive, GroupPath path, int topNSize, int bottomNSize,
        int[] maxNNodes, boolean traverseRecords) throws ArchiveException
    {

        archive.startRecord(400, 1360, 1);
        // The level count is the subtotal count less one; for example 4 subtotals give 3 group
        // levels, while 30 would give 29, which the check below caps at 25.
        int nGroupAreaPairs = info.getSubtotalCount() - 1;
        CrystalAssert.assertTrue(nGroupAreaPairs < Short.MAX_VALUE);
        if (nGroupAreaPairs > MAX_LEVELS)
        {
            nGroupAreaPairs = MAX_LEVELS;
        }
        archive.writeShort(nGroupAreaPairs);
        // Level 0 is always marked, then each level from 1 to nGroupAreaPairs whose subtotal is
        // not hidden; the debug output below reads the mask back with isBitSet.
        int visibilityMask = BitVector.setBit(0, 0);
        for (int i = 1; i <= nGroupAreaPairs; i++)
        {
            if (!info.getGroupSubtotal(i).isHidden())
            {
                visibilityMask = BitVector.setBit(visibilityMask, i);
            }
        }
        archive.writeUnsignedInt(visibilityMask);

        ITotallerNode topNode = this.getNodeForPath(GroupPath.EMPTY);

        int nRecords = 0;
        // With traverseRecords set, or with no root, the header reports zero nodes; the level
        // records below are also skipped when traverseRecords is set.
        if (!traverseRecords && topNode != null)
        {
            nRecords = topNode.getChildCount();
        }

        archive.writeInt(nRecords);
        // add trailer
        archive.endRecord();

        if (topNode != null)
        {
            // From here nRecords holds the root's record count rather than its child count, and
            // only decides whether level records are written.
            nRecords = topNode.getRecordCount();
        }
        else
        {
            nRecords = 0;
        }

        Logger log = info.getLogger();
        if(info.getLogger().isDebugEnabled())
        {
            log.debug("Encapsulating Totaller: " + "maxNNodes = " + maxNNodes + " nGroupAreaPairs = " + nGroupAreaPairs
                      + " nRecords = " + nRecords);
            for (int i = 1; i <= nGroupAreaPairs; i++)
            {
                if (BitVector.isBitSet(visibilityMask, i))
                {
                    log.debug("    level " + i + " is visible");
                }
                else
                {
                    log.debug("    level " + i + " is not visible");
                }
            }
        }

        if (!traverseRecords && nRecords != 0)
        {
            // encapsulate the nodes, a level at a time
            int[] maxNodes = new int[MAX_LEVELS];
            // A null array or a zero entry means no limit and becomes -1; encapsulateLevel
            // decrements entries and stops at 0, so -1 counts down through negatives and never
            // stops it.
            for (int i = 0; i < MAX_LEVELS; i++)
            {
                if (maxNNodes == null || maxNNodes[i] == 0)
                {
                    maxNodes[i] = -1;
                }
                else // maxNNodes is not null and does not equal 0
                {
                    maxNodes[i] = maxNNodes[i];
                }
            }
            // bottomNSize limits the depth written to that many levels below the path; for example
            // a path of size 1 with bottomNSize 2 and 5 levels writes only levels 1 to 3.
            if (bottomNSize != 0 && path != null && bottomNSize + path.size() < nGroupAreaPairs)
            {
                nGroupAreaPairs = bottomNSize + path.size();
            }

            for (int i = 1; i <= nGroupAreaPairs; i++)
            {
                if(info.getLogger().isDebugEnabled())
                {
                    log.debug("    encapsulating level " + i);
                }
                archive.startRecord(402, 1360, 1);
                int hasChildNodes = 0;
                if (i < info.getSubtotalCount() - 1)
                {
                    hasChildNodes = 1;
                }
                archive.writeShort(i);
                int groupFlags = 0;
                // Bit 1 of the flags marks a TopN group level.
                if (info.getGroupSubtotal(i).isTopN())
                {
                    groupFlags = BitVector.setBit(groupFlags, 1);
                }

                archive.writeByte(groupFlags);
                archive.endRecord();
                // Each level is walked again from the root, so the limits of the levels above are
                // consumed on the way down.
                encapsulateLevel(archive, i, path, topNSize, maxNodes, topNode);
                // repair maxNodes after changes made in encapsulateLevel()
                for (int j = 0; j < i; j++)
                {
                    // Writing level i decrements only entries 0 to i-1, which is why only those
                    // are reset to the caller's limits.
                    if (maxNNodes == null || maxNNodes[j] == 0)
                    {
                        maxNodes[j] = -1;
                    }
                    else
                    {
                        maxNodes[j] = maxNNodes[j];
                    }
                }
                archive.startRecord(403, 1360, 0);
                archive.endRecord();
            }
        }

        // encapsulate a null to indicate the end
        archive.startRecord(0, 1360, 0);
        archive.endRecord();

        return;

    }

    /**
     * Writes the nodes of one level below the given node, calling itself for the levels in between.
     * Decrements the entries of maxNNodes for the nodes written.
     *
     * @throws ArchiveException
     */
    void encapsulateLevel(ITslvOutputRecordArchive archive, int level, GroupPath path, int topNSize, int[] maxNNodes,
        ITotallerNode currentNode) throws ArchiveException
    {
        CrystalAssert.assertTrue(currentNode != null);

        // cLevel is the level of currentNode's children; a root at group level 0 has children at
        // level 1, and maxNNodes[cLevel - 1] is their remaining node limit.
        int cLevel = 1 + currentNode.getGroupLevel();
        // return if there's nothing to encapsulate
        if (cLevel > level || maxNNodes[cLevel - 1] == 0 || !currentNode.hasContent())
        {
            return;
        }
        // save range to encapsulate
        int wren = 0;
        // The children written are those with index in [wren, wlimit); by default that is all of
        // them.
        int wlimit = currentNode.getChildCount();
        int pathLevels = 0;
        if (path != null)
        {
            pathLevels = path.size();
        }
        if (cLevel == pathLevels + 1)
        {
            // Just below the path, writing skips the first topNSize children.
            wren = topNSize;
        }

        // if we have subset of groupPath
        if (path != null && pathLevels != 0 && cLevel <= pathLevels)
        {
            // A path index at or past the child count cannot be followed and is rejected.
            if (path.getLevel(cLevel) >= wlimit)
            {
                throw new IllegalArgumentException();
            }
            // For a limited target level, a window of maxNNodes children is placed around the
            // path's child index. With 20 children and a limit of 6, index 18 leaves 2, fewer than
            // 3, so the window starts at 14. Index 10 starts it at 7, and index 2 lies within half
            // a window of the start, so it starts at 0.
            if (cLevel == level && maxNNodes[cLevel - 1] != -1)
            {
                // If we are not at the end of the range and there are not
                // enough to start at the page start position then start earlier
                if (wlimit - path.getLevel(cLevel) < maxNNodes[cLevel - 1] / 2)
                {
                    wren = Math.max(0, wlimit - maxNNodes[cLevel - 1]);
                }
                // If at the start of the range then don't start half earlier
                else if (maxNNodes[cLevel - 1] / 2 >= path.getLevel(cLevel))
                {

                }
                else
                {
                    wren = path.getLevel(cLevel) - maxNNodes[cLevel - 1] / 2;

                }
            }
            else
            {
                // step through to the page start position but don't overshoot.
                wren = path.getLevel(cLevel);
                // Above the target level, or with no limit, only the child on the path is
                // followed; a TopN target level also takes that child's TopN count of further
                // children.
                wlimit = wren + 1;
                if (cLevel == level && info.getGroupSubtotal(cLevel).isTopN())
                {
                    wlimit += currentNode.getChild(wren).getTopNCount();
                }
            }
        }
        // Also catches a start index made too large by the window arithmetic.
        if (wren >= currentNode.getChildCount())
        {
            throw new IllegalArgumentException();
        }

        Object wSibling = null;
        // Stops at wlimit or when this level's limit reaches 0; a limit of -1 never reaches 0.
        for (int j = wren; j < wlimit && maxNNodes[cLevel - 1] != 0; j++)
        {
            ITotallerNode subNode = currentNode.getChild(j);
            CrystalAssert.assertTrue(subNode != null);

            if (cLevel == level)
            {
                encapsulateNode(archive, subNode);
            }
            else
            {
                // Intermediate children are recursed into, and each child visited still counts
                // against this level's limit.
                encapsulateLevel(archive, level, path, topNSize, maxNNodes, subNode);
            }
            Object wSiblingPrev = null;

            // decrement the limit
            maxNNodes[cLevel - 1]--;
            if (maxNNodes[cLevel - 1] == 0)
            {
                break;
            }
        }

    }

    /**
     * Encapsulates the node data itself
     *
     * @param archive
     * @param node
     * @throws ArchiveException
     */
    void encapsulateNode(ITslvOutputRecordArchive archive, ITotallerNode node) throws ArchiveException
    {
        CrystalAssert.assertTrue(node != null);
        GroupPath nodeGp = node.getGroupPath();

        archive.startRecord(401, 1360, 4);
        // The record holds the path length, the group name, each path index from level 1 to gl,
        // the child count, the cpid and the start record.
        int gl = nodeGp.size();
        archive.writeShort(gl);
        String name;
        try
        {
            name = node.getGroupName();
        }
        catch (TotallerException ex)
        {
            // A failure to fetch the name is rethrown as ArchiveException, the only checked
            // exception this method declares.
            throw new ArchiveException(CommonResources.getFactory(), "Failed to fetch group name.", ex);
        }

        archive.writeString(name);
        if(info.getLogger().isDebugEnabled())
        {
            info.getLogger().debug( "Encapsulating subtotaller " + name + ", gl = " + gl);
        }
        for (int i = 1; i <= gl; i++)
        {
            archive.writeInt(nodeGp.getLevel(i));
        }

        archive.writeInt(node.getChildCount());
        // Every node written here must be an OlapCube; any other ITotallerNode would fail this
        // cast.
        OlapCube olap = (OlapCube) node;
        int cpid = olap.getCpid();
        // Negative cpid values are written as 0.
        archive.writeShort(cpid > 0 ? cpid : 0);
        archive.writeInt(olap.getStartRecord());
        // add trailer
        archive.endRecord();
    }

}
