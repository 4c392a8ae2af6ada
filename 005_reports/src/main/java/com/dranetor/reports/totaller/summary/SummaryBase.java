package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.BitMask;
import com.dranetor.reports.common.CommonResources;
import com.dranetor.reports.common.IntPath;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.totaller.CellFormat;
import com.dranetor.reports.totaller.Dimensions;
import com.dranetor.reports.totaller.FormatSetter;
import com.dranetor.reports.totaller.GridLayout;
import com.dranetor.reports.totaller.SectionVisitor;
import com.dranetor.reports.totaller.TextFormatter;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.summaries.AggregateDispatcher;
import com.dranetor.reports.totaller.context.SummaryManager;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * 
 *         This class provides the common implementation of the totallers.
 */
abstract class SummaryBase implements GridLayout
{
    /**
     * The data source for the totaller
     */
    protected final SummaryManager dataSource;

    /**
     * Record cache; a new one is created when none is given.
     */
    private final AggregateDispatcher recordCache;

    /**
     * If true, records are expected in sorted order.
     */
    protected boolean presorted = false;

    /**
     * The Dimensions object returned by getSizes.
     */
    private final RowCounter levelState;

    /**
     * The entry index of this totaller.
     */
    protected final EntryIndex cursor;

    /**
     * The text formatter given at construction.
     */
    private final TextFormatter groupDefinitions;

    /**
     * Destination for assigning output
     */
    private final SectionVisitor outputSink;

    /**
     * Start path given to setOption; it stays null until setOption is called and is only handed
     * back by getStartValue.
     */
    private IntPath startValue = null;

    /**
     * Buffer of records used by setHandler.
     */
    private RunWriter recordBuffer = new RunWriter();

    /**
     * upper bound checked for the number of group levels
     */
    private final static int maxRecordNumber = 0x7fff;

    /**
     * maximum number of group levels written
     */
    private final static int maxGroupLevels = 25;

    /**
     * Stores the inputs; creates a record cache when none is given.
     */
    SummaryBase(SummaryManager dataSource, TextFormatter groupDefinitions, SectionVisitor outputSink,
            AggregateDispatcher recordCache)
    {
        this.dataSource = dataSource;
        this.groupDefinitions = groupDefinitions;
        this.outputSink = outputSink;
        this.levelState = new RowCounter(dataSource);
        this.cursor = new EntryIndex(dataSource);
        // A cache passed in is kept as is; only a null argument gets a new cache built on this
        // data source.
        if (recordCache == null)
            this.recordCache = new AggregateDispatcher(dataSource);
        else
            this.recordCache = recordCache;
    }

    /**
     * Implementation of {@link GridLayout}
     */
    public void setOption(boolean presorted, IntPath startValue)
    {
        this.presorted = presorted;
        this.startValue = startValue;
        if (dataSource.isDebug())
        {
            if (presorted)
                dataSource.getLogger().debug("Totaller expects presorted data");
            else
                dataSource.getLogger().debug("Totaller does not expect presorted data");
        }
    }

    /**
     * Implementation of {@link GridLayout}
     */
    public SummaryManager getContext()
    {
        return dataSource;
    }

    /**
     * Implementation of {@link GridLayout}
     */
    public Dimensions getSizes()
    {
        // The same RowCounter is returned on every call, so later setVisibleLevels calls show
        // through results already handed out.
        return levelState;
    }

    /**
     * Implementation of {@link GridLayout}
     */
    public ArrayList getSections()
    {
        // Always null here; callers of this base must handle a null list.
        return null;
    }

    /**
     * @return the text formatter given at construction
     */
    TextFormatter getGroupDefinitions()
    {
        return groupDefinitions;
    }

    /**
     * @return the destination for totaller summary calls
     */
    SectionVisitor getOutputSink()
    {
        return outputSink;
    }

    /**
     * @return cache agent defined at construction
     */
    AggregateDispatcher getRecordCache()
    {
        return recordCache;
    }

    /**
     * @return the entry index
     */
    EntryIndex getCursor()
    {
        return cursor;
    }

    /**
     * @return whether the results are considered to be presorted
     */
    boolean isPresorted()
    {
        return presorted;
    }

    /**
     * @return true if encapsulation is allowed
     */
    boolean canEncapsulate()
    {
        return true;
    }

    /**
     * @return true if presorted and the data source has no groups
     */
    boolean expectsPresortedOnly()
    {
        // With groups present, this and expectsUnsortedOnly are both false; without groups exactly
        // one of them is true.
        return presorted && !dataSource.hasGroups();
    }

    /**
     * @return true if not presorted and the data source has no groups
     */
    boolean expectsUnsortedOnly()
    {
        return !presorted && !dataSource.hasGroups();
    }

    /**
     * @return true if group levels present
     */
    boolean hasGroupLevels()
    {
        return dataSource.hasGroups();
    }

    /**
     * @return the start value given to setOption
     */
    IntPath getStartValue()
    {
        return startValue;
    }

    /**
     * Notice of operational level.
     * 
     * @param level
     *            number of levels
     */
    void setVisibleLevels(int level)
    {
        levelState.increment(level);
    }

    /**
     * Implementation of {@link GridLayout}
     */
    public void setHandler(int recordNumber, FormatSetter setter) throws TotallerException
    {

        // Any record number at or beyond getCount() skips the buffer: the setter is marked repeat
        // and given the count as its indent.
        if (recordNumber >= getCount())
        {
            setter.setRepeat(true);
            setter.setIndent(getCount());
            return;
        }

        // The buffer is refilled only on a miss, and the record is tried once more; if the
        // refilled buffer still cannot supply it, the number is reported as invalid.
        if (!recordBuffer.applyTo(recordNumber, setter))
        {
            fillRecordBuffer(recordNumber, recordBuffer);
            if (!recordBuffer.applyTo(recordNumber, setter))
                throw new TotallerException(TotallerResources.getFactory(), "Invalid record number");
        }
    }

    /**
     * Fills the given buffer for the record.
     * 
     * @param recordNumber
     *            record to read
     */
    abstract void fillRecordBuffer(int recordNumber, RunWriter buffer) throws TotallerException;

    /**
     * Logs the message, if any, then processes the node and, recursively, its
     * child nodes. A null node stands for the cell format at 0, 0.
     */
    void encapsulateNode(CellFormat node, String message)
    {
        if (message != null)
            dataSource.getLogger().debug(message);
        if (node == null)
            node = getCellFormat(0, 0);

        node.setFont("", false, true);

        // Children are visited depth first in index order; only the top call logs, since the
        // recursive calls pass a null message.
        for (int i = 0; i < node.getLevel(); ++i)
            encapsulateNode(node.withIndent(i), null);
    }

    /**
     * Implementation of {@link GridLayout}
     */
    public void render(ITslvOutputRecordArchive listener, IntPath path, int firstIndex, int extraLevels, int[] maxNNodes,
            boolean omitRoot) throws ArchiveException
    {
        int i, j;

        // The header record holds, in order, the level-pair count, the visible-level mask and the
        // root node count.
        listener.startRecord(400, 1360, 1);

        // grid header
        int nGroupAreaPairs = dataSource.getLevelCount() - 1;
        // The count is the level count less one, checked against 0x7fff before clamping, so 40
        // levels pass the check and are written as 25.
        CrystalAssert.check(nGroupAreaPairs < maxRecordNumber);
        if (nGroupAreaPairs > maxGroupLevels)
            nGroupAreaPairs = maxGroupLevels;

        listener.storeInt32(nGroupAreaPairs);

        // build un-suppressed level mask
        int m = BitMask.withBit(0, 0);
        // Bit 0 is always set; bit i is added for each level 1 to nGroupAreaPairs that is not
        // suppressed.
        for (i = 1; i <= nGroupAreaPairs; ++i)
        {
            if (!dataSource.getGroupAt(i).isSuppressedLevel())
                m = BitMask.withBit(m, i);
        }

        listener.storeInt32(m);

        // number of nodes below the root
        int rootNnodes;
        CellFormat root = findCellFormat(IntPath.ROOT);

        // Zero is written both when the root is omitted and when no root cell format exists.
        if (omitRoot || root == null) {
            rootNnodes = 0;
        }
        else {
            rootNnodes = root.getLevel();
        }

        listener.storeInt32(rootNnodes);

        listener.endRecord();

        int nRecords2 = 0;
        if (root != null)
            nRecords2 = root.getAlignment();

        Logger logger = dataSource.getLogger();
        logger.debug("Encapsulating Totaller: maxNNodes = " + maxNNodes + " nGroupAreaPairs = " + nGroupAreaPairs
                + " nRecords = " + nRecords2);
        for (i = 1; i <= nGroupAreaPairs; ++i)
        {
            if (BitMask.isBitSet(m, i))
                logger.debug("    level " + i + " is visible");
            else
                logger.debug("    level " + i + " is not visible");
        }

        // Per-level records follow only for an included root with a non-zero alignment; the
        // closing record is written in every case.
        if (omitRoot == false && nRecords2 != 0)
        {

            // node limits per level; -1 means no limit
            int nNodes[] = new int[maxGroupLevels];

            // Zero entries and a null maxNNodes both map to -1, meaning no limit; a given
            // maxNNodes is read at indexes 0 to 24, so it needs at least 25 entries.
            for (i = 0; i < maxGroupLevels; ++i)
                nNodes[i] = (maxNNodes != null && maxNNodes[i] != 0) ? maxNNodes[i] : -1;

            // limit the levels to the path plus the extra levels
            if (extraLevels != 0)
                if (path != null && extraLevels + path.size() < nGroupAreaPairs)
                    nGroupAreaPairs = extraLevels + path.size();

            // Levels run from 1 to the possibly reduced count; a path of size 2 with extraLevels 1
            // stops at level 3 when more pairs exist.
            for (i = 1; i <= nGroupAreaPairs; ++i)
            {
                logger.debug("    encapsulating level " + i);
                listener.startRecord(402, 1360, 1);
                listener.storeInt32(i);

                // bit 1 marks a hidden level
                int flags = 0;
                int isDetails = i < dataSource.getLevelCount() - 1 ? 1 : 0;
                if (dataSource.getGroupAt(i).isHidden())
                    flags = BitMask.withBit(flags, 1);

                listener.storeInt32(flags);

                listener.endRecord();

                encapsulateLevel(listener, i, path, firstIndex, nNodes, root);

                // encapsulateLevel uses up the limits at indexes 0 to i - 1, so those are reset
                // before the next level; deeper entries have not been touched yet.
                for (j = 0; j < i; ++j)
                    nNodes[j] = (maxNNodes != null && maxNNodes[j] != 0) ? maxNNodes[j] : -1;

                listener.startRecord(403, 1360, 0);
                listener.endRecord();
            }
        }

        listener.startRecord(0, 1360, 0);
        listener.endRecord();
    }

    /**
     * Writes the subtotallers of the given level below the node, within the
     * node limits.
     */
    void encapsulateLevel(ITslvOutputRecordArchive listener, int maxRequiredDepth, IntPath path, int firstIndex,
            int[] nodesLimitList, CellFormat node) throws ArchiveException
    {

        CrystalAssert.check(node != null);

        int nSubNodes;
        // The depth is one more than the node's width and picks the limit at nestingDepth - 1.
        int nestingDepth = node.getWidth() + 1;

        // Nothing is written when the node is deeper than the requested level, its depth's limit
        // is used up, or isEmpty() is false.
        if (nestingDepth > maxRequiredDepth || nodesLimitList[nestingDepth - 1] == 0 || !node.isEmpty())
            return;

        // find the begin and end range
        int first = 0;
        // Children are walked over the half-open range first to last.
        int last = node.getLevel();
        int k = 0;
        if (path != null)
            k = path.size();

        // firstIndex only applies at the depth just below the path.
        if (nestingDepth == k + 1)
            first = firstIndex;

        // if we're on the index dimension...
        // and the requested index is in range
        if (path != null && k != 0 && nestingDepth <= k)
        {
            // Path entries are 1-based by depth; an entry at or past the child count is rejected.
            if (path.get(nestingDepth) >= last)
                throw new IllegalArgumentException();

            else if (nestingDepth == maxRequiredDepth && nodesLimitList[nestingDepth - 1] != -1)
            {

                // Picks a window of limit children around the path entry: with 20 children and
                // limit 6, entry 18 gives first 14 (children 14 to 19), entry 10 gives first 7,
                // entry 2 keeps first 0.
                if (last - path.get(nestingDepth) < nodesLimitList[nestingDepth - 1] / 2)
                    first = Math.max(0, last - nodesLimitList[nestingDepth - 1]);
                // otherwise, it's lower than path
                else if (nodesLimitList[nestingDepth - 1] / 2 < path.get(nestingDepth))
                    first = path.get(nestingDepth) - nodesLimitList[nestingDepth - 1] / 2;
            }
            else
            {
                // otherwise restrict the range to the index in the path
                first = path.get(nestingDepth);
                // Above the deepest level only the node on the path is descended into.
                last = first + 1;
            }
        }

        // A node with no children also fails here, since first is never below 0.
        if (first >= node.getLevel())
            throw new IllegalArgumentException();

        CellFormat child = null;

        // do this for each sub node
        for (nSubNodes = first; nSubNodes < last && nodesLimitList[nestingDepth - 1] != 0; nSubNodes++)
        {

            // get the requested info
            child = node.withIndent(nSubNodes);
            CrystalAssert.check(child != null);

            if (nestingDepth == maxRequiredDepth)
                encapsulateSubtotaller(listener, child);
            else
                encapsulateLevel(listener, maxRequiredDepth, path, firstIndex, nodesLimitList, child);

            // Null the pointer
            child = null;
            // Each child, written or descended into, uses one unit at this depth; a -1 limit only
            // grows more negative, never reaches 0, and so never ends the loop.
            nodesLimitList[nestingDepth - 1]--;

            if (nodesLimitList[nestingDepth - 1] == 0)
                break;
        }
    }

    /**
     * Writes the definition record of one subtotaller.
     */
    void encapsulateSubtotaller(ITslvOutputRecordArchive listener, CellFormat node) throws ArchiveException
    {

        CrystalAssert.check(node != null);

        final IntPath path = node.getFont();

        // Record layout: level count, name, the path entries 1 to gl, child count, horizontal and
        // vertical alignment.
        listener.startRecord(401, 1360, 4);

        int gl = path.size();
        String txt;

        listener.storeInt32(gl);
        try
        {
            txt = node.getTextValue();
        }
        catch (TotallerException e)
        {
            // Failure to read the name surfaces as a ArchiveException that keeps the original as its
            // cause.
            throw new ArchiveException(CommonResources.getFactory(), "Failed to fetch group name.", e);
        }

        listener.storeString(txt);

        dataSource.getLogger().debug("Encapsulating subtotaller " + txt + ", gl = " + gl);

        // encapsulate the grid positional data
        for (int i = 1; i <= gl; i++)
        {
            listener.storeInt32(path.get(i));
        }
        listener.storeInt32(node.getLevel());

        // Every node written here must be a GridInfo; any other CellFormat fails the cast.
        GridInfo granny = (GridInfo) node;
        listener.storeInt32(granny.getHAlign());
        listener.storeInt32(granny.getVAlign());

        listener.endRecord();
    }
}
