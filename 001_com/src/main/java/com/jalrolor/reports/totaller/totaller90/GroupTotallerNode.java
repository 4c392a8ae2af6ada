/*
 * Represents one entry of a levelled totaller grid held by GridContext, and lets callers walk from
 * it to children, siblings and the parent path. The length of the group path picks the level. The
 * node's index picks the entry's SubtotalSummaryState, from which the start index and count used
 * everywhere below are read. Child ranges and same-parent ranges are worked out lazily by
 * loadChildren and loadParent and then cached. Neighbours created inside the same parent get that
 * cached range through restoreRange, so they skip the lookup. Summary values come from the grid's
 * summary lookup, and a primary range is first resolved through the level.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.jalrolor.reports.totaller.IGridFieldValues;
import com.jalrolor.reports.totaller.ITotallerNode;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.totallerinfo.GroupSubtotalInfo;

import java.util.Map;

/**
 * This class represents a node in a totaller tree. Its state is determined by a level and an
 * index in the level.
 */
class GroupTotallerNode implements ITotallerNode, ExtendedTotallerNode
{
    private final GridContext grid;
    private final int index;
    private final GroupPath path;
    private final GridLevel level;
    /**
     * A new state built from the level's state at this index; start index, count, end index and
     * packed flags are all read from it.
     */
    private final SubtotalSummaryState range;

    /**
     * Cached range of entries in this level that share the parent. The defaults (start 0, count 1)
     * stay in place for a path of length 0, because loadParent changes nothing there.
     */
    private boolean parentLoaded = false;
    private int parentStart = 0;
    private int parentCount = 1;
    /**
     * Cached first child index and child count in the next level; the count stays 0 when no deeper
     * level exists.
     */
    private boolean childLoaded = false;
    private int childStart = 0;
    private int childCount = 0;
    /**
     * Amount subtracted from the start index by getCount(true); it is set through setIndex.
     */
    private int extraCount = 0;

    public GroupTotallerNode(GridContext grid, int index, GroupPath path)
    {
        this.grid = grid;
        this.index = index;
        this.path = path;
        // The depth equals the path length, so an empty path selects level 0.
        this.level = grid.getLevel(this.getSize());

        SubtotalSummaryState node = level.getSummaryState(index);
        this.range = new SubtotalSummaryState(node);
    }

    /**
     * This node has children if it is above the deepest level.
     */
    @Override
    public boolean isLeaf()
    {
        // True when a deeper level exists, e.g. depth 1 with 3 levels gives 2 < 3.
        return this.getSize() + 1 < grid.getLevelCount();
    }

    /**
     * The count is the number of children this node has.
     */
    @Override
    public int getIndex()
    {
        // Returns the child count, computed on the first call only.
        if (!childLoaded)
        {
           loadChildren();
        }
        return this.childCount;
    }

    /**
     * Get the child for the given index calculated from the childStart and index.
     */
    @Override
    public ITotallerNode getChild(int childIndex)
    {
        // Calling getIndex here makes sure childStart is loaded before it is used below; only the
        // upper bound is checked.
        if (childIndex >= getIndex())
        {
            throw new IndexOutOfBoundsException();
        }

        GroupPath childPath = this.path.appendIndex(childIndex);
        // The child's entry index in the next level is childStart plus the offset, and its path is
        // extended by that offset.
        return new GroupTotallerNode(grid, this.childStart+childIndex, childPath);
    }

    /**
     * Get the node of the next level that starts at the given index, which must lie in this
     * node's range.
     */
    @Override
    public ITotallerNode getSibling(int siblingIndex)
    {
        int start = this.getCount(false);
        // Accepts entry indexes from start to start+count-1, e.g. start 4 and count 3 accept 4 to
        // 6.
        if (siblingIndex < start || siblingIndex > start + this.getLevel() - 1)
        {
             throw new IndexOutOfBoundsException();
        }

        int cnt = this.getSize();
        if (cnt + 1 < grid.getLevelCount())
        {
            GridLevel nextLevel = this.grid.getLevel(cnt+1);
            // Maps the entry index to the first node index in the next level; the path offset
            // below is relative to childStart, so the children must be loaded first.
            int next = nextLevel.getChildStart(siblingIndex);
            if (!childLoaded)
            {
               loadChildren();
            }
            GroupPath siblingPath = this.path.appendIndex(next-this.childStart);
            return new GroupTotallerNode(grid, next, siblingPath);
        }
        else
        {
            // At the deepest level there is no next level, so null is returned.
            return null;
        }
    }

    @Override
    public boolean hasNext()
    {
        if (!parentLoaded)
        {
           loadParent();
        }
        // True while index+1 still lies inside [parentStart, parentStart+parentCount).
        if (index+1 < parentStart + parentCount)
        {
            return true;
        }
        return false;
    }

    /**
     * Get the next node within the same parent range.
     */
    @Override
    public ITotallerNode getParent()
    {
        GroupTotallerNode parent = null;
        if (!parentLoaded)
        {
           loadParent();
        }
        if (index+1 < parentStart + parentCount)
        {
            GroupPath pPath = this.path.getNextSibling();
            // The following node inherits the cached parent range, so it skips its own loadParent
            // lookup.
            parent = new GroupTotallerNode(grid, index+1, pPath);
            if (parentLoaded)
            {
	            parent.restoreRange(parentStart, parentCount);
            }
        }
        return parent;
    }

    /**
     * Get the previous node within the same parent range.
     */
    @Override
    public ITotallerNode getLastChild()
    {
        GroupTotallerNode prev = null;
        if (!parentLoaded)
        {
           loadParent();
        }
        // A previous node in the same parent exists only when index is above parentStart.
        if (index > parentStart)
        {
            int cnt = this.getSize();
            GroupPath pPath = this.path.getPreviousSibling();
            prev = new GroupTotallerNode(grid, index-1, pPath);
            if (parentLoaded)
            {
	            prev.restoreRange(parentStart, parentCount);
            }
        }
        return prev;
    }

    /**
     * Advance to the next node at this level.
     */
    @Override
    public ITotallerNode getNextSibling()
    {
        ITotallerNode next = null;
        if (!parentLoaded)
        {
            loadParent();
        }
        // Inside the parent range the step uses getParent; past its end the step moves into the
        // next parent's range through the grid.
        if (index+1 < parentStart + parentCount)
        {
            next = this.getParent();
        }
        else
        {
            int cnt = this.getSize();
        	if (index+1<this.level.getNodeCount())
        	{
                // The next entry index is start minus extraCount plus count, e.g. 10 - 0 + 3 gives
                // 13.
                int sib = this.getCount(true) + this.getLevel();
        	    next = this.grid.getNode(cnt, sib);
        	}
        }
        return next;
    }

    @Override
    public ITotallerNode getPreviousSibling()
    {
        ITotallerNode prev = null;
        if (!parentLoaded)
        {
            loadParent();
        }
        if (index>parentStart)
        {
        	prev = this.getLastChild();
        }
        else if (index > 0)
        {
            // the previous node lies outside the current parent range
            int sib = this.getCount(true)-1;
            // Uses the entry just before this node's start, after subtracting extraCount.
            prev = this.grid.getNode(this.getSize(), sib);
        }
        return prev;
    }

    /**
     * Find the node for the parent group path.
     */
    @Override
    public ITotallerNode getLastNode()
    {
        ITotallerNode last = null;
        int groupSize = this.getSize();
        // Nodes at depth 0 have no parent path and return null; other nodes are looked up by their
        // parent path.
        if (groupSize > 0)
        {
            GroupPath parentPath = this.path.getParent();
            last = this.grid.findNode(parentPath);
        }
        return last;
    }

    /**
     * The number of entries covered by this node's summary state.
     */
    @Override
    public int getLevel()
    {
        return this.range.getCount();
    }

    @Override
    public int getEndIndex()
    {
    	if (range.isPrimary())
    	{
            // For a primary range the packed flags come from the state resolved at the start
            // index, not from the copy.
            return level.resolveState(range, range.getStartIndex()).getPackedFlags();
    	}
    	else
    	{
            return range.getPackedFlags();
    	}
    }

    @Override
    public void setIndex(int index)
    {
        this.extraCount = index;
    }

    /**
     * The start index of the range, optionally reduced by the extra count.
     */
    @Override
    public int getCount(boolean isControl)
    {
        int cnt = this.range.getStartIndex();
        // E.g. start 8 with extraCount 2 returns 6 when isControl is true, and 8 otherwise.
        return isControl ? cnt - this.extraCount : cnt;
    }

    @Override
    public int getLength()
    {
    	int length = 1;
    	if (range.isPrimary())
    	{
            // For a primary range the packed flags act as the first entry index and the end index
            // as the last. Both must lie below the entry count, so entries 5 to 7 give length 3;
            // any other range counts as 1.
            int start = this.range.getPackedFlags();
            int end = this.range.getEndIndex();
            CrystalAssert.assertTrue(start < level.getEntryCount());
            CrystalAssert.assertTrue(end < level.getEntryCount());
            CrystalAssert.assertTrue(start <= end);
            length = 1+end-start;
    	}
        return length;
    }

    @Override
    public int getNodeIndex(int index)
    {
        CrystalAssert.assertTrue(range.isPrimary());
        int start = this.range.getPackedFlags();
        CrystalAssert.assertTrue(index <= range.getEndIndex()-start);
        // The offset is added to the packed-flags start; this returns that state's packed flags,
        // while getIndexAt returns its count.
        return this.level.getStateAt(start+index).getPackedFlags();
    }

    @Override
    public int getIndexAt(int index)
    {
        CrystalAssert.assertTrue(range.isPrimary());
        int start = this.range.getPackedFlags();
        CrystalAssert.assertTrue(index <= range.getEndIndex()-start);
        return this.level.getStateAt(start+index).getCount();
    }

    @Override
    public int getSize()
    {
        return this.path.getLength();
    }

    @Override
    public GroupPath getGroupPath()
    {
        return this.path;
    }

    @Override
    public boolean isTopLevel()
    {
        // Reports the secondary flag of the range.
        return this.range.isSecondary();
    }

    @Override
    public boolean isFirst()
    {
        // Reports the primary flag of the range.
        return this.range.isPrimary();
    }

    @Override
    public boolean isEndOfLevel()
    {
        // Constant false for grid nodes.
        return false;
    }

    @Override
    public String getName() throws TotallerException
    {
        return this.level.getNameAt(this.index);
    }

    @Override
    public CrystalValue getSummaryValue() throws TotallerException
    {
        return this.level.getValueAt(this.index);
    }

    @Override
    public Map<SummaryFieldDefinitionBase, CrystalValue> getSummaryValues() throws TotallerException
    {
    	if (this.range.isPrimary())
    	{
			// The resolved state, not the stored copy, is what gets passed to the lookup.
			SubtotalSummaryState range = this.level.resolveState(this.range, this.range.getStartIndex());
			return grid.getSummaryLookup().getSummaryValues(range);
    	}
    	else
    	{
            return grid.getSummaryLookup().getSummaryValues(this.range);
    	}
    }

    /**
     * Get the value of the summary within the current range of the node.
     * For a primary range the state is resolved first.
     */
    @Override
    public CrystalValue getSummaryValueFor(SummaryFieldDefinition definition) throws TotallerException
    {
    	if (this.range.isPrimary())
    	{
			SubtotalSummaryState range = this.level.resolveState(this.range, this.range.getStartIndex());
    		return grid.getSummaryLookup().getSummaryValue(range, definition);
    	}
    	else
    	{
    		return grid.getSummaryLookup().getSummaryValue(this.range, definition);
    	}
    }

    @Override
    public boolean hasMoreSiblings()
    {
        // Constant true for grid nodes.
        return true;
    }

    @Override
    public int getGroupIndex() 
    {
       GridLevel.GridLevelSpan span = level.getSpan(index);
       // Returns -1 when the level holds no span for this index.
       return (span != null) ? span.getFirst() : -1;
    }

    @Override
    public int getRecordIndex()
    {
       GridLevel.GridLevelSpan span = level.getSpan(index);
       // Returns 0 when no span exists.
       return (span != null) ? span.getLast() : 0;
    }

    @Override
    public int getChildCount()
    {
       GridLevel.GridLevelSpan span = level.getSpan(index);
       // Returns 0 when no span exists.
       return (span != null) ? span.getCount() : 0;      
    }
    
    @Override
    public int getDisplayIndex()
    {
    	// this node's count plus the counts of the following states it spans
		int cnt = getLevel();
		// E.g. own count 2, span count 2, and following states with counts 1 and 4 give 7.
		if (getGroupIndex() >= 0)
		{
			int childCount = getChildCount();
			for (int i=0; i<childCount; i++)
			{
				cnt += level.getSummaryState(index+1+i).getCount();
			}
		}
		return cnt;
    }

    @Override
    public void setName(String name, boolean forceSet, boolean suffix)
    {
    	// names are not set on grid nodes
    }

    @Override
    public int getRecordOffset()
    {
		// Returns the end index of the stored range.
		return range.getEndIndex();
    }

    private void loadChildren()
    {
        if (!childLoaded)
        {
            // The flag is set before the computation, so with no deeper level the child start and
            // count stay 0 and are not recomputed.
            childLoaded = true;
            int cnt = this.path.getLength();
            if (cnt + 1 < grid.getLevelCount())
            {
                 int start = this.getCount(false);
                 GridLevel child = this.grid.getLevel(cnt+1);
                 // find where the children start in the next level and how many there are
                 this.childStart = child.getChildStart(start);
                 // The child count is found from this node's start index and count in the next
                 // level.
                 this.childCount = child.getChildCount(start, this.getLevel());
            }
        }
    }

    /**
     * Find the range of nodes sharing this node's parent.
     */
    private void loadParent()
    {
        if (!parentLoaded)
        {
            parentLoaded = true;
            int cnt = this.path.getLength();
            if (cnt > 0)
            {
                GridLevel parent = this.grid.getLevel(cnt-1);
                // Finds the parent level's state that contains this node's start index. Its start
                // and count are then mapped back to the range of entries in this level.
                SubtotalSummaryState myRange = parent.getState(this.getCount(false));
                this.parentStart = this.level.getChildStart(myRange.getStartIndex());
                this.parentCount = this.level.getChildCount(myRange.getStartIndex(), myRange.getCount());
            }
        }
    }

    /**
     * Set the range of the parent record, to optimize find actions.
     */
    private void restoreRange(int start, int count)
    {
      // Marks the parent range as loaded so that loadParent leaves these values in place.
      this.parentLoaded = true;
      this.parentStart = start;
      this.parentCount = count;
    }

    /**
     * Get the field being used for grouping.
     */
    @Override
    public FieldDefinition getGroupField()
    {
    	// Nodes at depth 0 have no group field; deeper levels must hold GroupSubtotalInfo for the
    	// cast.
    	if (getSize() == 0)
    	{
    	   return null;
    	}
        GroupSubtotalInfo groupInfo = (GroupSubtotalInfo)level.getGroupInfo();
        return groupInfo.getPrimaryField();
    }

    /**
     * Get the field being used for building the row condition.
     */
    @Override
    public FieldDefinition getConditionField()
    {
        if (getSize() == 0)
        {
           return null;
        }
        GroupSubtotalInfo groupInfo = (GroupSubtotalInfo)level.getGroupInfo();
        return groupInfo.getSecondaryField();
    }

    @Override
    public IGridFieldValues getGridFieldValues(CrossTabObject grid) throws TotallerException
    {
        // The parameter shadows the field, so this.grid is the GridContext and the argument is the
        // CrossTabObject.
        return this.grid.getGridFieldValues(getSize(), getCount(false), grid);
    }

    @Override
    public String getText() throws TotallerException
    {
    	// The text is the path built by TotallerTreeNode from this node and the grid.
    	return TotallerTreeNode.buildPath(this, grid);
    }
}
