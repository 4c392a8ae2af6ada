/*
 * Wraps one Subtotaller and its GroupPath behind the ITotallerNode interface, forwarding sizes,
 * offsets, formulas, summary values and condition values straight to the wrapped subtotaller. Each
 * navigation call builds a new SubtotalNode. Child lookups use the subtotaller's child level and
 * extend the path with getChildGroupPath. Neighbour moves use the parent level with the path's
 * next or previous sibling path, and fall back to the totaller's findNode by record index when the
 * parent level has no such entry. The hierarchy info is the only state that changes after
 * construction, and it is built lazily.
 */
package com.dranetor.reports.totaller.totaller90;

import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.IHierarchyInfo;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.totaller.ITotaller;
import com.dranetor.reports.totaller.ITotallerNode;
import com.dranetor.reports.totaller.TotallerException;

/**
 * This class implements the ITotallerNode interface. Also this class is an adapter
 * for Subtotaller.
 *
 */
class SubtotalNode extends AbstractRecordNumberMapper implements ITotallerNode, FormulaContext2
{
    private final ITotaller totaller;
    private final Subtotaller subtotaller;
    private final GroupPath groupPath;
    /**
     * Built on the first getHierarchyInfo call and then reused, so later changes to the
     * subtotaller's indexes do not reach this cached object.
     */
    private IHierarchyInfo hierarchyInfo = null;

    SubtotalNode( final ITotaller totaller, final Subtotaller subtotaller, final GroupPath groupPath )
    {
        this.totaller = totaller;
        this.subtotaller = subtotaller;
        this.groupPath = groupPath;

        // Navigation reads the path's index at its own group level, so the path and the
        // subtotaller must describe the same level.
        CrystalAssert.ASSERT( this.subtotaller.getGroupLevel() == this.groupPath.getGroupLevel() );
    }

    /**
     * True exactly when the subtotaller reports at least one child.
     */
    public boolean isLeaf()
    {
        return this.subtotaller.getChildCount() != 0;
    }

    public int getCount()
    {
        return this.subtotaller.getChildCount();
    }

    public ITotallerNode getChildAt( final int relativeIndex )
    {
        // An index at or above getCount() fails here, before any path or node is built.
        if ( relativeIndex >= getCount() )
        {
            throw new IndexOutOfBoundsException();
        }

        final SubtotallerLevel subtotalContext = this.subtotaller.getChild();
        final GroupPath groupPath = this.groupPath.getChildGroupPath( relativeIndex );
        final HierarchySubtotaller child = subtotalContext.getSubtotaller( relativeIndex );
        CrystalAssert.ASSERT( child != null );
        final SubtotalNode node = new SubtotalNode( this.totaller, child, groupPath );
        return node;
    }

    public ITotallerNode getSibling( final int relativeIndex )
    {
        ITotallerNode node = null;

        final int start = this.subtotaller.getStartOffset();
        // relativeIndex is a record index that must fall inside this node's row range; for
        // example, start 10 with size 5 accepts 10 to 14.
        if ( ( relativeIndex < start ) || ( relativeIndex > start + getSize() - 1 ) )
        {
            throw new IndexOutOfBoundsException();
        }

        final SubtotallerLevel subtotalContext = this.subtotaller.getChild();
        if ( subtotalContext != null )
        {
            // Finds the child covering that record at this node's group level, then uses the
            // child's position in the child level as the path step. Without a child level the
            // result is null.
            final Subtotaller child = subtotalContext.findSubtotaller( this.groupPath.getGroupLevel(), relativeIndex, null );
            CrystalAssert.ASSERT( child != null );
            final int childRelativeIndex = subtotalContext.indexOf( child );
            final GroupPath groupPath = this.groupPath.getChildGroupPath( childRelativeIndex );
            node = new SubtotalNode( this.totaller, child, groupPath );
        }
        return node;
    }

    public boolean isSorted()
    {
        final int lastGroupLevel = this.groupPath.getGroupLevel();
        // True only above level 0 when this path's index is not the last of the createNode()
        // entries; with four entries, index 2 gives true and index 3 gives false.
        if ( ( lastGroupLevel > 0 ) && ( this.groupPath.getGroupIndex( lastGroupLevel ) + 1 < this.subtotaller
            .createNode()
            .size() ) )
        {
            return true;
        }
        return false;
    }

    public ITotallerNode getParent()
    {
        SubtotalNode parent = null;

        final SubtotallerLevel grandParentContext = this.subtotaller.getParentLevel();
        if ( grandParentContext != null )
        {
            final int lastGroupLevel = this.groupPath.getGroupLevel();
            final int lastRelativeIndex = this.groupPath.getGroupIndex( lastGroupLevel );
            // Takes the following entry of the parent level with the next sibling path. Null is
            // returned for the last entry (index 2 of 3) or when there is no parent level.
            if ( lastRelativeIndex + 1 < grandParentContext.size() )
            {
                final HierarchySubtotaller parentSubtotaller = grandParentContext.getSubtotaller( lastRelativeIndex + 1 );
                final GroupPath groupPath = this.groupPath.getNextSiblingGroupPath();
                parent = new SubtotalNode( this.totaller, parentSubtotaller, groupPath );
            }

        }
        return parent;
    }

    public ITotallerNode getFirstChild()
    {
        SubtotalNode firstChild = null;
        final int lastGroupLevel = this.groupPath.getGroupLevel();
        final int lastRelativeIndex = this.groupPath.getGroupIndex( lastGroupLevel );
        // Steps back one entry in the parent level, so index 0 yields null. The asserts rely on a
        // parent level existing whenever the index is above 0.
        if ( lastRelativeIndex > 0 )
        {
            final GroupPath groupPath = this.groupPath.getPrevSiblingGroupPath();
            final SubtotallerLevel grandParentContext = this.subtotaller.getParentLevel();
            assert grandParentContext != null;
            final HierarchySubtotaller parentSubtotaller = grandParentContext.getSubtotaller( lastRelativeIndex - 1 );
            assert parentSubtotaller != null;
            firstChild = new SubtotalNode( this.totaller, parentSubtotaller, groupPath );
        }
        return firstChild;
    }

    public ITotallerNode getNextSibling() throws TotallerException
    {
        ITotallerNode nextSibling = null;

        final SubtotallerLevel grandParentContext = this.subtotaller.getParentLevel();
        if ( grandParentContext != null )
        {
            final int lastGroupLevel = this.groupPath.getGroupLevel();
            final int lastRelativeIndex = this.groupPath.getGroupIndex( lastGroupLevel );
            // For the last entry of the parent level, the neighbour is found by record position.
            // Start offset plus row count is the first record after this node; for example, start
            // 20 and size 5 look up record 25 on the same level.
            if ( lastRelativeIndex + 1 >= grandParentContext.size() )
            {
                // the record index just after the last record of the node
                final int lastRecordIndex = getIndex( true ) + getSize();
                nextSibling = this.totaller.findNode( lastGroupLevel, lastRecordIndex );
            }
            else
            {
                // Not the last entry, so getParent supplies the following entry of the same parent
                // level.
                nextSibling = getParent();
            }
        }

        return nextSibling;
    }

    public ITotallerNode getLastChild() throws TotallerException
    {
        ITotallerNode lastChild = null;

        // Start offset 0 means no record precedes this node, so the result stays null.
        if ( getIndex( true ) > 0 )
        {

            final int lastGroupLevel = this.groupPath.getGroupLevel();
            final int lastRelativeIndex = this.groupPath.getGroupIndex( lastGroupLevel );
            if ( lastRelativeIndex > 0 )
            {
                lastChild = getFirstChild();
            }
            else
            {
                // The first entry of its parent level looks up the node holding the record just
                // before its own start.
                lastChild = this.totaller.findNode( lastGroupLevel, getIndex( true ) - 1 );
            }

        }
        return lastChild;
    }

    public ITotallerNode getNextNode()
    {
        ITotallerNode next = null;
        // if last group level==0 then it is last layer
        final int lastGroupLevel = this.groupPath.getGroupLevel();
        // Level 0 has no enclosing group, so the result is null. Above it, the parent path is
        // paired with the parent level's subtotaller, and that level is assumed present.
        if ( lastGroupLevel > 0 )
        {
            final GroupPath groupPath = this.groupPath.getParentGroupPath();
            final Subtotaller parentSubtotaller = this.subtotaller.getParentLevel().getSubtotaller();
            next = new SubtotalNode( this.totaller, parentSubtotaller, groupPath );

        }
        return next;
    }

    public int getSize()
    {
        return this.subtotaller.getRowCount();
    }

    public int getDepth()
    {
        return this.subtotaller.getGroupIndex();
    }

    /**
     * The flag is ignored; the start offset is returned in every case.
     */
    public int getIndex( @SuppressWarnings("unused") final boolean temporary )
    {
        return this.subtotaller.getStartOffset();
    }

    public int getChildCount()
    {
        // Hierarchical subtotallers report their own child group count; any other subtotaller
        // counts as one.
        if ( this.subtotaller.isHierarchical() )
        {
            CrystalAssert.ASSERT( this.subtotaller instanceof HierarchySubtotaller );
            return ( (HierarchySubtotaller)this.subtotaller ).getChildGroupCount();
        }
        else
        {
            return 1;
        }
    }

    public int getStartIndex( final int childIndex )
    {
        // Only hierarchical subtotallers carry per-child start and end indexes; the assert guards
        // the cast below.
        CrystalAssert.ASSERT( this.subtotaller instanceof HierarchySubtotaller );
        return ( (HierarchySubtotaller)this.subtotaller ).getStartIndex( childIndex );
    }

    public int getEndIndex( final int childIndex )
    {
        CrystalAssert.ASSERT( this.subtotaller instanceof HierarchySubtotaller );
        return ( (HierarchySubtotaller)this.subtotaller ).getEndIndex( childIndex );
    }

    public int getLevel()
    {
        return this.subtotaller.getGroupLevel();
    }

    public GroupPath getGroupPath()
    {
        return this.groupPath;
    }

    public boolean hasNext()
    {
        return this.subtotaller.hasSubgroups();
    }

    public boolean isComplete()
    {
        return this.subtotaller.isHierarchical();
    }

    public boolean isSuppressed()
    {
        return this.subtotaller.isSuppressed();
    }

    public FormulaValue getIntValue() throws TotallerException
    {
        return this.subtotaller.getStartFormula();
    }

    public FormulaValue getByteValue() throws TotallerException
    {
        return this.subtotaller.getEndFormula();
    }

    public CrystalValue getSummaryValue( final IAdvancedSummaryField summaryField ) throws TotallerException
    {
        return this.subtotaller.getFieldValue( summaryField );
    }

    public int getSummaryIndex()
    {
        return this.subtotaller.getSummaryIndex();
    }

    /**
     * The three arguments are passed in the same order to the subtotaller's logNode.
     */
    public void setGroupName( final String group, final boolean evaluating, final boolean groupDesc )
    {
        this.subtotaller.logNode( group, evaluating, groupDesc );
    }

    public boolean hasData()
    {
        // True when the subtotaller has no child level.
        return this.subtotaller.getChild() == null;
    }

    @Override
    public IHierarchyInfo getHierarchyInfo()
    {
        if ( this.hierarchyInfo == null )
        {
            // The four values are read once, on the first call.
            this.hierarchyInfo = new HierarchyInfo( this.subtotaller.getUnsetIndex(),
                this.subtotaller.getDefaultIndex(),
                this.subtotaller.getDefaultCount(),
                this.subtotaller.getLength() );
        }

        return this.hierarchyInfo;
    }

    public CrystalValue getFieldValue( final IField field ) throws FieldFetchException
    {
        // summary fields return their summary value
        if ( field instanceof IAdvancedSummaryField )
        {
            // Wraps the TotallerException so callers of the field interface only see
            // FieldFetchException.
            try
            {
                return getSummaryValue( (IAdvancedSummaryField)field );
            }
            catch ( final TotallerException ex )
            {
                throw new FieldFetchException( "JRC00003624", "", ex );
            }
        }

        // not supported yet
        assert false;
        // Any non-summary field fails the assertion when assertions are on, and otherwise raises
        // IllegalArgumentException.
        throw new IllegalArgumentException( "TotallerNode only support get value for summary field" );
    }

    public IConditionFieldValue getConditionFieldValue() throws TotallerException
    {
        final CrystalValue value1 = this.subtotaller.getStartValue();
        final CrystalValue value2 = this.subtotaller.getEndValue();
        // The start value becomes the primary element and the end value the secondary one.
        return new ConditionFieldValueComparator.FieldValuePair( value1, value2 );
    }

    private boolean isSameValueType( final CrystalValue value1, final CrystalValue value2 )
    {
        // Null counts as its own type: two nulls match, but null against a value never does.
        return ( value1 != null ? value1.getValueType() : null ) == ( value2 != null ? value2.getValueType() : null );
    }

    public boolean matchCondition( final IConditionFieldValue value ) throws TotallerException
    {
        assert value instanceof ConditionFieldValueComparator.ValuePair;

        final ConditionFieldValueComparator.ValuePair pair = (ConditionFieldValueComparator.ValuePair)value;

        final ConditionFieldValueComparator.ValuePair tempPair
            = (ConditionFieldValueComparator.ValuePair)getConditionFieldValue();

        // A match needs the same value types in both positions, checked here before the comparator
        // sees the pair.
        if ( !isSameValueType( tempPair.primary, pair.primary )
            || !isSameValueType( tempPair.secondary, pair.secondary ) )
        {
            return false;
        }

        // The given pair is compared against the subtotaller itself, and only a result of 0 counts
        // as a match.
        return ( 0 == this.subtotaller.getTotallerInfo().getConditionFieldValueComparator().compare( pair, this.subtotaller ) );
    }

}
