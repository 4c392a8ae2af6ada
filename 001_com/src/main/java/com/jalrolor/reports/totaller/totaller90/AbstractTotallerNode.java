package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.mutablevalue.MutableInteger;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.totallerinfo.GroupSubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.SubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.TotallerInfo;

/**
 * Base for nodes that own at most one child GroupLevel. Record, index and visitor passes recurse
 * into that child.
 */
abstract class AbstractTotallerNode extends SummaryNode implements GroupLevelApi
{
    /**
     * Next group level, or null if there is none
     */
    private GroupLevel childNode = null;

    AbstractTotallerNode( CrystalValue supportFormula, CrystalValue groupNameFormula )
    {
        super( supportFormula, groupNameFormula );
    }

    // ****************
    // MUTATORS
    // ****************

    @Override
    public void initialize()
    {
        super.initialize();

        // create next level of child node
        childNode = createChildNode();

        // register us with the summary manager
        getSummaryManager().register( this );
    }

    GroupLevel createChildNode()
    {
        GroupLevel node = null;
        TotallerInfo totallerInfo = getTotallerInfo();
        int localLevel = getDepth();

        // Create the next level unless this is the last group level
        if ( localLevel < ( totallerInfo.getGroupLevelCount() - 1 ) )
        {
            // create next level of GroupLevel
            GroupSubtotalInfo subtotalInfo = totallerInfo.getGroupSubtotal( localLevel + 1 );
            node = new GroupLevel( getContext(), subtotalInfo, this );
        }

        return node;
    }

    abstract GroupLevel createNode();

    // ****************
    // ACCESSORS
    // ****************

    GroupLevel getChildNode()
    {
        return childNode;
    }

    int getChildCount()
    {
        return ( childNode == null ) ? 0 : childNode.size();
    }

    int getOffset()
    {
        return 0;
    }

    int getLevelIndex()
    {
        return 0;
    }

    /**
     * The value for this group
     */
    CrystalValue getValue() throws TotallerException
    {
        // nothing by default
        return null;
    }

    public AbstractTotallerNode findNode( int currRecIndex, int currLevelIndex, int[] path )
    {
        if ( childNode != null )
        {
            return childNode.findNode( currRecIndex, currLevelIndex, path );
        }
        else
        {
            // A node without a child level cannot resolve any record or path, so the lookup fails
            // here instead of returning null.
            throw new IllegalArgumentException( "Record number / group level does not indicate a valid totaller node" );
        }
    }

    /**
     * Finds the totaller node referred to by the given group path
     */
    public AbstractTotallerNode findNodeByPath( GroupPath path )
    {
        if ( childNode != null )
        {
            return childNode.findNodeByPath( path );
        }
        else
        {
            throw new IllegalArgumentException( "Group path does not indicate a valid totaller node" );
        }
    }

    /**
     * Passes this record's field values to this node and its child level
     */
    @Override
    public void fetchValues( IFetchFieldValues recordValues, GroupListener visitor ) throws TotallerException
    {
        if ( visitor != null )
        {
            // The visitor sees this node before its values are fetched and before its child level,
            // so parents are always visited before their children.
            visitor.visit( this );
        }

        super.fetchValues( recordValues, visitor );

        if ( childNode != null )
        {
            childNode.addRecord( recordValues, visitor );
        }
    }

    /** 
     * Sets the sort and page indices
     */
    public void setRecordNumber( MutableInteger recordNumber, GroupListener visitor ) throws TotallerException
    {
        // recordNumber is a running counter shared across the whole walk. Only leaf nodes advance
        // it, by their record count. For example, leaves holding 3 and 2 records, starting from 0,
        // get sort indices 0 and 3, and the counter ends at 5.
        sortIndex = recordNumber.value;
        pageIndex = sortIndex;

        if ( visitor != null )
        {
            visitor.visit( this );
        }

        if ( childNode != null )
        {
            childNode.setRecordNumber( recordNumber, visitor );
        }
        else
        {
            recordNumber.value += count;
        }

        // Groups are closed only when a visitor is given. Summaries are kept for the group when
        // the totaller info has summaries, and reset otherwise.
        if ( visitor != null )
        {
            // if there are summaries, don't
            // reset them (keep them
            // for the group)
            SubtotalInfo subtotal = this.getSubtotalInfo();
            TotallerInfo tinfo = subtotal.getTotallerInfo();
            boolean resetSum = true;
            if ( tinfo.hasSummaries() )
                resetSum = false;

            closeGroup( visitor, resetSum );
        }
    }

    /** 
     * Computes the page and sort indices
     */
    public void computeIndex( MutableInteger recordIndex, MutableInteger sortRecordIndex ) throws TotallerException
    {
        // recordIndex stays absolute throughout, while the child level counts sort indices from 0.
        pageIndex = recordIndex.value;

        if ( childNode != null )
        {
            // The child level's sort indices are computed relative to this node
            int saveSortIndex = sortRecordIndex.value;
            sortRecordIndex.value = 0;
            childNode.computeIndex( recordIndex, sortRecordIndex );
            // Make the sort index absolute again
            count = sortRecordIndex.value;
            sortRecordIndex.value += saveSortIndex;
        }
        else
        {
            recordIndex.value += count;
            sortRecordIndex.value += count;
        }
        // if there are summaries, don't
        // reset them (keep them
        // for the group)
        SubtotalInfo subtotal = this.getSubtotalInfo();
        TotallerInfo tinfo = subtotal.getTotallerInfo();
        boolean resetSum = true;
        if ( tinfo.hasSummaries() )
            resetSum = false;

        if ( resetSum )
            resetSummaries();
    }

    /** 
     * Passes the visitor down, then closes this group
     */
    public void accept( GroupListener visitor ) throws TotallerException
    {
        if ( childNode != null )
        {
            // Children are closed before this node, so groups close from the innermost level
            // outward.
            childNode.accept( visitor );
        }
        // if there are summaries, don't
        // reset them (keep them
        // for the group)
        SubtotalInfo subtotal = this.getSubtotalInfo();
        TotallerInfo tinfo = subtotal.getTotallerInfo();
        boolean resetSum = true;
        if ( tinfo.hasSummaries() )
            resetSum = false;

        closeGroup( visitor, resetSum );
    }

    /** 
     * Restores the sort index
     */
    public void seek( MutableInteger recordIndex, GroupListener visitor ) throws TotallerException
    {
        // This works like setRecordNumber, but it closes no groups and leaves pageIndex unchanged.
        sortIndex = recordIndex.value;

        if ( visitor != null )
        {
            visitor.visit( this );
        }
        if ( childNode != null )
        {
            childNode.seek( recordIndex, visitor );
        }
        else
        {
            recordIndex.value += count;
        }
    }

    public void flush() throws TotallerException
    {
        if ( childNode != null )
        {
            childNode.flush();
        }
    }

    public void acceptAction( NodeAction action ) throws TotallerException
    {
        // This node is visited before its children. Summaries are then reset unconditionally,
        // whether or not the totaller info has summaries.
        action.visit( this );

        // Pass the notification all the way down
        if ( childNode != null )
        {
            childNode.acceptAction( action );
        }

        // And reset summaries
        resetSummaries();
    }
}
