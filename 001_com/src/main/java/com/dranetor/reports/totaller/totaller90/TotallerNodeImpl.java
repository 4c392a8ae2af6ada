package com.dranetor.reports.totaller.totaller90;

import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.IHierarchyInfo;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.totaller.ITotallerNode;
import com.dranetor.reports.totaller.TotallerException;

class TotallerNodeImpl extends SummaryCalculators implements ITotallerNode, FormulaSource
{

    /** Back pointer to our tree representation */
    private final SpilledTotaller tree;

    /** Sibling index into the current level */
    private final int siblingIndex;

    /** Group path for this TotallerNode */
    private final GroupPath path;

    /* Level records */
    private final GroupLevelData levelRecords;

    /** Copy of snapshot */
    private final SummaryCursor summaryState;

    /** Have we computed the siblings */
    private boolean siblingsLoaded = false;

    /** Index of the first sibling */
    private int firstSibling = 0;

    /** Number of siblings */
    private int siblingCount = 1;

    /** Have we computed the children */
    private boolean childrenLoaded = false;

    /** Our first child */
    private int firstChildIndex = 0;

    /** Child count */
    private int childCount = 0;

    /** Offset subtracted from the base index */
    private int offset = 0;

    /** Cached hierarchy info */
    private IHierarchyInfo hierarchyInfo = null;

    /**
     * construct a node at the specified level, sibling and path.
     * @param tree
     * @param siblingIndex - index in the level to find this node
     * @param path - the grouping path for this node.
     */
    public TotallerNodeImpl(SpilledTotaller tree, int siblingIndex, GroupPath path)
    {
        this.tree = tree;
        this.siblingIndex = siblingIndex;
        this.path = path;

        this.levelRecords = tree.getLevel(getLevel());
        // The cursor is looked up by sibling index in the level of this node's path. The copy
        // below keeps the node's state apart from later changes to the level's cursor.
        SummaryCursor snapshot = levelRecords.getNodeCursor(siblingIndex);

        // Make sure to take a copy of the summary state first
        summaryState = new SummaryCursor(snapshot);
    }

    //////////////////////////////////////////////////////////////////////////////////
    //
    //  Object
    //
    //////////////////////////////////////////////////////////////////////////////////

    /**
     * is the specified object the same as this?
     */
    @Override
    public boolean equals(Object otherObj)
    {
        if (this == otherObj)
            return true;

        if (otherObj instanceof TotallerNodeImpl)
        {
            TotallerNodeImpl other = (TotallerNodeImpl)otherObj;
            // Equality uses tree, sibling index and path only, the same three values hashCode
            // uses. The copied cursor and the cached sibling and child data are ignored.
            boolean areEqual = tree.equals(other.tree) && siblingIndex == other.siblingIndex && path.equals(other.path);
            return areEqual;
        }

        return false;
    }

    /**
     * return a suitable hash code
     */
    @Override
    public int hashCode()
    {
        int h = 17;
        h = 37 * h + siblingIndex;
        h = 37 * h + tree.hashCode();
        h = 37 * h + path.hashCode();
        return h;
    }
    //////////////////////////////////////////////////////////////////////////////////
    //
    //  ITotallerNode
    //
    //////////////////////////////////////////////////////////////////////////////////

    /**
     * Returns whether a deeper group level exists below this node.
     * @see ITotallerNode#isLeaf
     */
    public boolean isLeaf()
    {

        // Peek ahead to see we have another different level
        return getLevel() + 1 < tree.getLevelCount();
    }

    /**
     * Return the child node count .
     */
    public int getCount()
    {
        // Children are computed once on first use. On the deepest level the count stays 0.
        if (!childrenLoaded)
            computeChildren();

        return childCount;
    }

    /**
     * Returns a child node.
     */
    public ITotallerNode getChildAt(int val)
    {

        // Verify the index
        if (val >= getCount())
            throw new IndexOutOfBoundsException();

        // return the found totaller childNode
        GroupPath subPath = path.getChildGroupPath(val);
        // Children are consecutive in the next level's node list, starting at firstChildIndex,
        // which getCount has loaded.
        return new TotallerNodeImpl(tree, firstChildIndex + val, subPath);
    }

    /**
     * Returns the child node holding the specified record number.
     */
    public ITotallerNode getSibling(int val)
    {
        SpilledTotaller _tree;
        ITotallerNode _sibling;

        // Check for boundary cases first
        int start = getIndex(false);
        // val is a record index and must lie within this node's records. Base 20 and size 5 accept
        // 20 to 24.
        if (val < start || val > start + getSize() - 1)
            throw new IndexOutOfBoundsException();

        _sibling = null;

        // Lookup the index and create one
        int level = getLevel();
        _tree = tree;
        // On the deepest level there is no node below, so null is returned.
        if (level + 1 < _tree.getLevelCount())
        {
            // nn indexes the whole next level. Its child path position is taken relative to this
            // node's first child.
            int nn = _tree.getLevel(level + 1).findNodeIndex(val);

            // Compute the children as always
            if (!childrenLoaded)
                computeChildren();

            _sibling = new TotallerNodeImpl(_tree, nn, path.getChildGroupPath(nn - firstChildIndex));
        }

        // return null or the found node
        return _sibling;
    }

    /**
     * Returns whether a next sibling exists under the same parent.
     * @see ITotallerNode#isSorted
     */
    public boolean isSorted()
    {
        if (!siblingsLoaded)
            computeSiblings();

        // Siblings occupy indexes firstSibling to firstSibling + siblingCount - 1.
        if (siblingIndex + 1 < firstSibling + siblingCount)
            return true;
        return false;
    }

    /**
     * Returns the next sibling under the same parent, or null.
     * @see ITotallerNode#getParent
     */
    public ITotallerNode getParent()
    {
        TotallerNodeImpl node = null;

        // Do we need to compute the siblings
        if (!siblingsLoaded)
            computeSiblings();

        // Is there a next sibling
        if (siblingIndex + 1 < firstSibling + siblingCount)
        {
            GroupPath np = path.getNextSiblingGroupPath();
            node = new TotallerNodeImpl(tree, siblingIndex + 1, np);
            // Passing the known sibling range spares the new node from computing it again.
            if (siblingsLoaded)
                node.setSiblings(firstSibling, siblingCount);
        }
        return node;
    }

    /**
     * Returns the previous sibling under the same parent, or null.
     * @see ITotallerNode#getFirstChild
     */
    public ITotallerNode getFirstChild()
    {

        TotallerNodeImpl node = null;

        // Do we need to compute the siblings
        if (!siblingsLoaded)
            computeSiblings();

        // Is there a previous sibling
        if (siblingIndex > firstSibling)
        {
            GroupPath np = path.getPrevSiblingGroupPath();
            node = new TotallerNodeImpl(tree, siblingIndex - 1, np);
            if (siblingsLoaded)
                node.setSiblings(firstSibling, siblingCount);
        }
        return node;
    }

    /**
     * Returns the next node on this level, also across parents.
     * @see ITotallerNode#getNextSibling
     */
    public ITotallerNode getNextSibling()
    {
        ITotallerNode node = null;

        // Do i need to compute the siblings first
        if (!siblingsLoaded)
            computeSiblings();

        // can i look interally for the next sibling
        if (siblingIndex + 1 < firstSibling + siblingCount)
        {
            node = getParent();
        }
        else
        {
            // Can I read the index the next level data
            int level = getLevel();

            GroupLevelData levelData = levelRecords;
            // Otherwise the node comes from the next parent, found by the record just after this
            // node's records. Base 40, offset 0 and size 8 look up record 48.
            if (siblingIndex + 1 < levelData.getLevelCount())
            {
                // Compute the next index
                int nextIndex = getIndex(true) + getSize();

                node = tree.getNode(level, nextIndex);
            }
        }
        return node;
    }

    /**
     * Returns the previous node on this level, also across parents.
     * @see ITotallerNode#getLastChild
     */
    public ITotallerNode getLastChild()
    {
        ITotallerNode node = null;

        // Do i need to compute the siblings first
        if (!siblingsLoaded)
            computeSiblings();

        // can i look interally for the previous sibling
        if (siblingIndex > firstSibling)
        {
            node = getFirstChild();
        }
        else if (siblingIndex > 0)
        {
            // Across parents, the previous node is the one holding the record just before this
            // node's first record.
            node = tree.getNode(getLevel(), getIndex(true) - 1);
        }
        return node;
    }

    /**
     * Returns the parent node, or null on the top level.
     * @see ITotallerNode#getNextNode
     */
    public ITotallerNode getNextNode()
    {
        ITotallerNode node = null;

        // Level 0 has no parent, so null is returned.
        if (getLevel() > 0)
        {
            GroupPath groupPath = path.getParentGroupPath();
            try
            {
                node = tree.getNode(groupPath);
            }
            catch (TotallerException e)
            {
                // This method declares no checked exception, so the TotallerException is wrapped.
                throw new RuntimeException(e);
            }
        }
        return node;
    }

    /**
     * @see ITotallerNode#getSize
     */
    public int getSize()
    {
        return summaryState.getCount();
    }

    /**
     * @see ITotallerNode#getDepth
     */
    public int getDepth()
    {
        // With flag A set, the sort flags come from the cursor the level data resolves at the base
        // index, not from this node's copy.
        if (summaryState.isFlagA())
            return levelRecords.resolveCursor(summaryState, summaryState.getBaseIndex()).getSortFlags();
        else
            return summaryState.getSortFlags();
    }

    /**
     * Sets the offset for the current count
     * @param offset
     */
    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    /**
     * Get the base index, less the offset if asked
     * @param noOffset
     * @return
     */
    public int getIndex(boolean noOffset)
    {
        int r = summaryState.getBaseIndex();
        // With noOffset true the stored offset is subtracted. Base 50 with offset 10 gives 40.
        return noOffset ? r - offset : r;
    }

    /**
     * @see ITotallerNode#getChildCount
     */
    public int getChildCount()
    {
        if (summaryState.isFlagA())
        {
            // With flag A set, the sort flags and the offset hold the first and last cursor index
            // of an inclusive range. 3 to 5 gives 3 entries.
            int begin = summaryState.getSortFlags();
            int end = summaryState.getOffset();

            CrystalAssert.ASSERT(begin < levelRecords.getCursorCount());
            CrystalAssert.ASSERT(end < levelRecords.getCursorCount());
            CrystalAssert.ASSERT(begin <= end);
            return end - begin + 1;
        }
        else
            return 1;
    }

    /**
     * @see ITotallerNode#getStartIndex
     */
    public int getStartIndex(int n)
    {
        CrystalAssert.ASSERT(summaryState.isFlagA());
        int begin = summaryState.getSortFlags();
        CrystalAssert.ASSERT(n <= (summaryState.getOffset() - begin));

        // n counts from 0 to end - begin over the range. The start comes from that cursor's sort
        // flags and the end from its count.
        return levelRecords.getCursorAt(begin +  n).getSortFlags();
    }

    /**
     * @see ITotallerNode#getEndIndex
     */
    public int getEndIndex(int n)
    {
        CrystalAssert.ASSERT(summaryState.isFlagA());
        int begin = summaryState.getSortFlags();
        CrystalAssert.ASSERT(n <= (summaryState.getOffset() - begin));

        return levelRecords.getCursorAt(begin + n).getCount();
    }

    /**
     * @see ITotallerNode#getLevel
     */
    public int getLevel()
    {
        return path.getGroupLevel();
    }

    /**
     * @see ITotallerNode#getGroupPath
     */
    public GroupPath getGroupPath()
    {
        return path;
    }

    /**
     * @see ITotallerNode#hasNext
     */
    public boolean hasNext()
    {
        return summaryState.isFlagB();
    }

    /**
     * @see ITotallerNode#isComplete
     */
    public boolean isComplete()
    {
        return summaryState.isFlagA();
    }

    /**
     * @see ITotallerNode#isRemainingGroup
     */
    public boolean isRemainingGroup()
    {
        return false;
    }

    /**
   * Returns the value the level data keeps for this node.
   */
    public FormulaValue getIntValue() throws TotallerException
    {
        return levelRecords.getIntValue(siblingIndex);
    }

    /**
   * Returns the second value the level data keeps for this node.
   */
    public FormulaValue getByteValue() throws TotallerException
    {
        return levelRecords.getByteValue(siblingIndex);
    }

    /**
     * Calculates the summary value
     * @param field
     * @return
     */
    public CrystalValue getSummaryValue(IAdvancedSummaryField field) throws TotallerException
    {
        // Uses the same cursor resolution as getDepth before asking the summary manager.
        if (summaryState.isFlagA())
        {
            SummaryCursor si = levelRecords.resolveCursor(summaryState, summaryState.getBaseIndex());
            return tree.getSummaryManager().getValue(si, field);
        }
        else
        {
            return tree.getSummaryManager().getValue(summaryState, field);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    //
    //  NO OPS
    //
    //////////////////////////////////////////////////////////////////////////////////
    public void setGroupName(String curName, boolean includeListSubGroup, boolean wholeTreeForRootGroup)
    {
    }

    //////////////////////////////////////////////////////////////////////////////////
    //
    //  TotallerNodeImpl
    //
    //////////////////////////////////////////////////////////////////////////////////
    /**
     * Returns the offset of the summary state.
     * @return
     */
    public int getEnd()
    {
        return summaryState.getOffset();
    }

    /**
     * Computes the number of the children once, if needed.
     */
    private void computeChildren()
    {
        // Already Computed
        if (childrenLoaded)
            return;

        // Calculate it now
        childrenLoaded = true;

        final int level = path.getGroupLevel();
        if (level + 1 < tree.getLevelCount())
        {
            GroupLevelData levelData;
            int start, length;

            // Start indexes
            start = getIndex(false);
            length = getSize();

            levelData = tree.getLevel(level + 1);

            // Children are looked up in the next level from this node's base index and size.
            firstChildIndex = levelData.findNodeIndex(start);
            childCount = levelData.countNodes(start, length);
        }
    }

    /**
     * Computes the number of the sibilings, if needed.
     */
    private void computeSiblings()
    {
        // Load once if needed
        if (siblingsLoaded)
            return;

        // Calculate it only once
        siblingsLoaded = true;

        // Extract the level data indexes
        final int level = path.getGroupLevel();
        // On level 0 the defaults stay: first sibling 0 and a count of 1.
        if (level > 0)
        {
            GroupLevelData levelData;
            SummaryCursor parentData;
            int parentIndex;

            levelData = tree.getLevel(level - 1);

            // Get the parent snapshot for this node
            parentIndex = getIndex(false);
            parentData = levelData.findCursorForRecord(parentIndex);

            // Get the proper indexes
            firstSibling = levelRecords.findNodeIndex(parentData.getBaseIndex());
            siblingCount = levelRecords.countNodes(parentData.getBaseIndex(), parentData.getCount());
        }
    }

    /**
     * Force the sibilings to a certain value. This is an optimization to reduce
     * the number of sibilings we have to compute.
     * @param firstSibling - First sibiling
     * @param siblingCount - Set the sibiling count
     */
    private void setSiblings(int firstSibling, int siblingCount)
    {
        // Marking siblings loaded stops computeSiblings from overwriting these values.
        this.siblingsLoaded = true;
        this.firstSibling = firstSibling;
        this.siblingCount = siblingCount;
    }

    /**
     * @return whether the level data of this node has any data.
     */
    public boolean hasData()
    {
        return levelRecords.hasData();
    }

    /**
     * Returns the hierarchy info
     * @return hierarchy info.
     */
    public IHierarchyInfo getHierarchyInfo()
    {
        if (null == hierarchyInfo)
        {
            // Without a hierarchy node these defaults stand: level index -1, parent 0, no
            // children, and this node's own size.
            int levelIndex = -1, parentIndex = 0, childCount = 0, grandSize = getSize();
            GroupLevelData.HierarchyNode lc = levelRecords.getHierarchyNode(siblingIndex);
            if (null != lc)
            {
                levelIndex = lc.getLevelIndex();
                parentIndex = lc.getParentIndex();
                childCount = lc.getChildCount();

                if (levelIndex >= 0)
                {
                    // The child cursors directly follow this node in the level. Size 4 with
                    // children of 3 and 2 gives 9.
                    for (int k = 0; k < childCount; ++k)
                    {
                        grandSize += levelRecords.getNodeCursor(siblingIndex + 1 + k).getCount();
                    }
                }
            }
            // Computed once per node and cached.
            hierarchyInfo = new HierarchyInfo(levelIndex, parentIndex, childCount, grandSize);
        }
        return hierarchyInfo;
    }

    /**
     * Returns the field value associated to the supplied field
     * @param field the calculation will be performed on
     * @return field value
     * @throws FieldFetchException if the calculation was not done
     */
    public CrystalValue getFieldValue(IField field) throws FieldFetchException
    {
        if (field instanceof IAdvancedSummaryField)
        {
            try
            {
                return getSummaryValue((IAdvancedSummaryField) field);
            }
            catch (TotallerException e)
            {
                // The TotallerException is wrapped, since this method may only throw
                // FieldFetchException.
                throw new FieldFetchException("JRC00003611", "", e);
            }
        }
        else
        {
            // With assertions enabled, an AssertionError comes before the
            // IllegalArgumentException.
            assert false;
            throw new IllegalArgumentException("TotallerNode only support get value for summary field");
        }
    }

    /**
     * Not supported.
     *
     * @throws TotallerException  if we can't get the data
     */
    public IConditionFieldValue getConditionFieldValue() throws TotallerException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported.
     *
     * @param cfv ConditionFieldValue to be matched
     * @throws TotallerException  if we can't get the data
     */
    public boolean matchCondition(IConditionFieldValue cfv) throws TotallerException
    {
        throw new UnsupportedOperationException();
    }

}
