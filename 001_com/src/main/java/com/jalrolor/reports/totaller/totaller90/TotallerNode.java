package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.mutablevalue.MutableInteger;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.summaries.SummaryManager;
import com.jalrolor.reports.totaller.totallerinfo.SubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.GroupSubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.TotallerInfo;

/**
 * A TotallerNode object represents a group in a group grid. TotallerNode
 * objects accumulate their own summarized info and share a tree structure with
 * other TotallerNode objects, coming together to hold all the info for
 * a group grid.
 */
abstract class TotallerNode extends SubtotalNode implements NodeListener
{
    /**
     * Stays null for a node at the last subtotal level. It is set by initialize, not by the
     * constructor.
     */
    private GroupTotaller m_nextLevel = null;


    TotallerNode(CrystalValue i_startRecord, CrystalValue i_groupValue)
    {
        super(i_startRecord, i_groupValue);
    } // init with totaller info


    @Override
    public void initialize()
    {
        super.initialize();
        // Called from initialize rather than the constructor because overrides of createNextLevel
        // use state set just before super.initialize(). The cross-tab root sets its owner there.
        // The next level also exists before this node registers with the summary manager.
        m_nextLevel = createNextLevel();
        getSummaryManager().addSummary(this);
    } // initialize


    /**
     * Creates a GroupTotaller object at the next level of the group
     * grid.
     *
     * @return A GroupTotaller object tied into the tree
     */
    GroupTotaller createNextLevel()
    {
    GroupTotaller result = null;

        TotallerInfo totallerInfo = getTotallerInfo();
        int level3 = getGroupLevel();
        // A child level exists only below the last subtotal. For example, with 3 subtotals, nodes
        // at level 0 and 1 get a child level, and level 2 stays a leaf.
        if (level3 < totallerInfo.getSubtotalCount()-1)
        {
            GroupSubtotalInfo groupSubtotalInfo = totallerInfo.getGroupSubtotal(level3+1);
            result = new GroupTotaller(getOwner(), groupSubtotalInfo, this);
        }
        return result;
    } // createNextLevel


    abstract GroupTotaller createNode();


    /**
     * Accessor to determine the next level of nodes.
     *
     * @return The next level of nodes.
     */
    GroupTotaller getNextLevel()
    {
        return m_nextLevel;
    } // getNextLevel


    /**
     * Returns the number of groups contained by this group.
     */
    int getNodeCount()
    {
        // A leaf node reports 0 groups.
        return (m_nextLevel == null) ? 0 : m_nextLevel.size();
    } // getNodeCount


    int getStartCount()
    {
        return 0;
    } // getStartCount


    int getEndCount()
    {
        return 0;
    } // getEndCount


    /**
     * Returns the group value for a node; none at this level.
     */
    CrystalValue getGroupValue() throws TotallerException
    {
        return null;
    } // getGroupValue


    /**
     * Finds the node by group number and record number
     */
    @Override
    public TotallerNode findNode(int i_groupNumber, int i_startRecord, int[] i_endRecord)
    {
    TotallerNode result = null;
        if (m_nextLevel != null)
        {
            result = m_nextLevel.findNode(i_groupNumber, i_startRecord, i_endRecord);
        }
        else
        {
            // At a leaf there is nothing left to search, so an exception is thrown instead of
            // returning null.
            throw new IllegalArgumentException("Record number / group level does not indicate a valid totaller node");
        }
        return result;
    } // findNode


    /**
     * Finds the node by the given group path
     */
    @Override
    public TotallerNode findNodeByPath(GroupPath i_path)
    {
    TotallerNode result = null;
        if (m_nextLevel != null)
        {
            result = m_nextLevel.findNodeByPath(i_path);
        }
        else
        {
            throw new IllegalArgumentException("Group path does not indicate a valid totaller node");
        }
        return result;
    } // findNode


    /**
     * Tells our group grid that a record is being added, so that it can
     * pass it off to each of its children at every level.
     *
     * @param i_values Values from the record to accumulate
     *
     * @throws TotallerException thrown if there is a problem reading from a CrystalValue
     */
    @Override
    public void fetchValues(IFetchFieldValues i_values, NodeLevels i_levels) throws TotallerException
    {
        // i_levels may be null; entering is then skipped.
        if (i_levels != null)
        {
            i_levels.register(this);
        }
        // This node accumulates the record before passing it down to the next level.
        super.fetchValues(i_values, i_levels);
        if (m_nextLevel != null)
        {
            m_nextLevel.addRecord(i_values, i_levels);
        }
    } // fetchValues


    /** Whether this entry is a run of merged entries (a RunLengthNode). */
    boolean isRun()
    {
        return this instanceof RunLengthNode;
    }

    /**
     * A record added through the level walk (GroupTotaller.addRecord passes it on this way) is
     * fetched by this node.
     */
    @Override
    public void addRecord(IFetchFieldValues i_values, NodeLevels i_levels) throws TotallerException
    {
        fetchValues(i_values, i_levels);
    } // addRecord


    /**
     * Tells each child to process itself.
     */
    @Override
    public void processChildren(MutableInteger i_startNumber, NodeLevels i_levels) throws TotallerException
    {
        // The offset is taken before the children advance i_startNumber. A leaf advances it by its
        // own row count.
        summaryOffset = i_startNumber.value;
        pageIndex = summaryOffset;
        if (i_levels != null)
        {
            i_levels.register(this);
        }
        if (m_nextLevel != null)
        {
            m_nextLevel.processChildren(i_startNumber, i_levels);
        }
        else
        {
            i_startNumber.value += rowCount;
        }

        if (i_levels != null)
        {
            boolean reset = true;
            // Deferred totaller info leaves the node without resetting it.
            if (getSubtotalInfo().getTotallerInfo().isDeferred())
            {
                reset = false;
            }
            leave(i_levels, reset);
        }
    } // processChildren


    // Tells each child to close itself.
    @Override
    public void closeGroup(MutableInteger i_startNumber, MutableInteger i_totalNumber) throws TotallerException
    {
        pageIndex = i_startNumber.value;
        if (m_nextLevel != null)
        {
            // The running total is zeroed so the children count only their own rows. Those rows
            // become rowCount, and the earlier total is then added back. For example, 5 on entry
            // and 3 child rows give rowCount 3 and a total of 8.
            int totalStart = i_totalNumber.value;
            i_totalNumber.value = 0;
            m_nextLevel.closeGroup(i_startNumber, i_totalNumber);
            rowCount = i_totalNumber.value;
            i_totalNumber.value += totalStart;
        }
        else
        {
            // A leaf adds its own rows to both the start position and the total.
            i_startNumber.value += rowCount;
            i_totalNumber.value += rowCount;
        }

        boolean print = true;
        // Deferred groups are not closed here.
        if (getSubtotalInfo().getTotallerInfo().isDeferred())
        {
            print = false;
        }
        if (print)
        {
            close();
        }
    } // closeGroup


    @Override
    public void flushLast(NodeLevels i_levels) throws TotallerException
    {
        // The children are flushed before this node leaves.
        if (m_nextLevel != null)
        {
            m_nextLevel.flushLast(i_levels);
        }

        boolean reset = true;
        if (getSubtotalInfo().getTotallerInfo().isDeferred())
        {
            reset = false;
        }
        leave(i_levels, reset);
    } // flushLast


    /**
     * Tells each of its children to sort its children, and moves
     * its summary info to flush with the nodes.
     */
    @Override
    public void sortGroup(MutableInteger i_startNumber, NodeLevels i_levels) throws TotallerException
    {
        // Unlike processChildren, this records no page index and does not leave the levels.
        summaryOffset = i_startNumber.value;
        if (i_levels != null)
        {
            i_levels.register(this);
        }
        if (m_nextLevel != null)
        {
            m_nextLevel.sortGroup(i_startNumber, i_levels);
        }
        else
        {
            i_startNumber.value += rowCount;
        }
    } // sortGroup


    /**
     * Tells the next level of nodes to reorder.
     */
    @Override
    public void reorder() throws TotallerException
    {
        if (m_nextLevel != null)
        {
            m_nextLevel.reorder();
        }
    } // reorder


    /**
     * Adds this node to the summary lookup table
     */
    @Override
    public void visit(SummaryLookupTable i_table) throws TotallerException
    {
        // This node is registered before its subtree. close() runs after the subtree is visited,
        // whether or not the totaller info is deferred.
        i_table.registerLookup(this);
        if (m_nextLevel != null)
        {
            m_nextLevel.visit(i_table);
        }
        close();
    } // visit

} // class TotallerNode

/**
 * (Kept in this file: it is used only by TotallerNode and GroupTotaller.)
 * The walk a group tree makes over its levels (GroupTotaller) and its nodes (TotallerNode):
 * both pass each step on to the level below. getContext() and getLevel() of GroupTotaller are
 * not declared: for a node the owner is getOwner() and getLevel() is its summary lookup key.
 */
interface NodeListener
{
    TotallerInfo getTotallerInfo();

    SubtotalInfo getSubtotalInfo();

    SummaryManager getSummaryManager();

    TotallerNode findNode(int groupNumber, int startRecord, int[] endRecord);

    TotallerNode findNodeByPath(GroupPath path);

    void addRecord(IFetchFieldValues values, NodeLevels levels) throws TotallerException;

    void processChildren(MutableInteger startNumber, NodeLevels levels) throws TotallerException;

    void closeGroup(MutableInteger startNumber, MutableInteger totalNumber) throws TotallerException;

    void flushLast(NodeLevels levels) throws TotallerException;

    void sortGroup(MutableInteger startNumber, NodeLevels levels) throws TotallerException;

    void reorder() throws TotallerException;

    void visit(SummaryLookupTable table) throws TotallerException;
}
