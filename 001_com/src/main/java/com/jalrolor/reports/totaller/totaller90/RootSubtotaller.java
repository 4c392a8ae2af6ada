package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.mutablevalue.MutableInteger;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.IDataSource;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.totaller.IBuildAnalysisGrid;
import com.jalrolor.reports.totaller.IFetchGroupConditionFieldValue;
import com.jalrolor.reports.totaller.IFetchGroupName;
import com.jalrolor.reports.totaller.IGridFieldValues;
import com.jalrolor.reports.totaller.IStoreSummaryValue;
import com.jalrolor.reports.totaller.ITotallerNode;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.TotallerResources;
import com.jalrolor.reports.totaller.ValueGridKey;
import com.jalrolor.reports.totaller.summaries.SummaryManager;
import com.jalrolor.reports.totaller.totallerinfo.TotallerInfo;

import java.util.Collection;

/**
 * Root of a totaller tree. It owns one SubtotallerTree and answers lookups by group level and
 * record index, where level 0 is the root itself.
 */
class RootSubtotaller extends AbstractTotaller
{

    /**
     * Created in the constructor, so it is normally non-null; getNodeCount() still treats
     * null as an empty tree.
     */
    SubtotallerTree root = null;

    RootSubtotaller( TotallerInfo totallerInfo, IFetchGroupName groupNamer, IBuildAnalysisGrid grid, IFetchGroupConditionFieldValue conditionFetcher )
    {
        super( totallerInfo , groupNamer , grid , null, conditionFetcher );
        this.root = new SubtotallerTree( this );
    }

    public void process( IFetchFieldValues fieldValues ) throws TotallerException
    {
        // Only group mode passes the listener on, so fetches in record and grid mode do not report
        // group changes.
        GroupListener groupListener = isGroupMode() ? this.groupListener : null;
        this.root.fetchValues( fieldValues , groupListener );
    }

    /**
     * Each mode updates the tree first. Pending group actions come next, then the summary reset
     * and the trace, in that order. An empty tree returns at once and skips all of these,
     * including the reset.
     */
    public void finish() throws TotallerException
    {
        if ( this.getNodeCount() == 0 )
            return;

        if ( isGroupMode() )
        {
            root.updateGroups( this.groupListener );
        }
        else
        if ( isNestedMode() )
        {
            MutableInteger mi = new MutableInteger();
            this.root.setRecordNumber( mi, this.groupListener );
        }
        else
        if ( isGroupingSupported() )
        {
            MutableInteger mi = new MutableInteger();
            // Records are numbered before the optional sort, and indexes are computed after it, so
            // the row and field indexes follow the sorted order.
            this.root.numberRecords( mi, this.groupListener );

            if ( super.totallerInfo.requiresSort() )
                this.root.sortChildren();

            MutableInteger groupIndex = new MutableInteger();
            MutableInteger fieldIndex = new MutableInteger();
            root.computeIndex( groupIndex, fieldIndex );
        }

        // Apply the pending group actions to the tree.
        if ( super.getRunState().hasGroupActions() )
        {
            NodeAction action = new NodeAction( this.totallerInfo );
            this.root.applyAction( action );
        }

        // A GroupDetailTotaller keeps its summaries after the pass; every other totaller resets
        // them here.
        if ( !(this instanceof GroupDetailTotaller) )
            this.resetSummaries();

        if ( super.getRunState().isTraceEnabled() )
            super.trace( null, "End of noMoreRecords" );
    }

    // Reset summaries of the root and of the first node on each level below it.
    @Override
    public void resetSummaries()
    {
        SummaryManager manager = super.getSummaryManager();

        manager.resetSummaries( this.root );

        AbstractTotallerNode node;
        // Walks down by always taking record 0 of each level. It stops at the first level that is
        // null or empty, so later nodes on a level are never reset here.
        for ( GroupLevel level = this.root.getChildLevel(); level != null && level.size() > 0; level = node.getChildLevel() )
        {
            node = level.getRecord( 0 );
            manager.resetSummaries( node );
        }
    }

    public int getNodeCount()
    {
        if ( this.root == null )
            return 0;

        return this.root.getNodeCount();
    }

    /**
     * Level 0 is the root and is never visible. Other levels must resolve to a GroupNode, which is
     * asserted.
     */
    public boolean hasNode( int groupLevel, int recordIndex )
    {
        if ( groupLevel == 0 )
            return false;

        ITotallerNode node = this.getNode( groupLevel, recordIndex );
        CrystalAssert.assertTrue( node != null );
        return ((GroupNode)node).isNodeVisible();
    }

    @Override
    void loadRecord( int recordIndex, RangeRecordFiller map ) throws TotallerException
    {
        // Both levels stay -1 unless some node on the path to the root starts or ends exactly at
        // the group range.
        map.setEndValue( -1 );
        map.setStartValue( -1 );

        // Find the last-level node that contains this record.
        GroupNode node = (GroupNode)this.getNode( super.totallerInfo.getGroupLevelCount() - 1, recordIndex );
        map.setPath( node.getGroupPath() );

        int groupStart = -1;
        int groupEnd = -1;

        // Find the group range that holds the record, using the note entries if there are any.
        if ( node.hasNote() )
        {
            boolean found = false;

            int count = node.getNoteCount();
            int start = node.getStartRecord( false );

            for ( int i = 0 ; i < count ; ++i )
            {
                int processorType = node.getProcessorType( i );
                int increment = node.getRecordSpan( i );

                if ( recordIndex >= start && recordIndex < (start + increment ) )
                {
                    map.setRange( start, processorType, increment );

                    groupStart = start;
                    groupEnd = start + increment - 1;
                    found = true;
                    break;
                }

                start += increment;
            }

            // A record past the last span is an error and is never clamped to the last span.
            if ( !found )
                throw new TotallerException( TotallerResources.getFactory(), "Record number does not map to a valid subtotaller" );
        }
        else
        {
            // There is no note, the range is the whole node.
            groupStart = node.getStartRecord( false );
            // The end is inclusive: start 10 with 5 records gives an end of 14.
            groupEnd = groupStart + node.getRecordCount() - 1;
            map.setRange( groupStart, node.getGroupProcessorType(), node.getRecordCount() );
        }

        // Walk up the parents and fill in the start and end group levels.
        while ( node != null )
        {
            int recordCount = node.getRecordCount();
            int level = node.getLevelNumber();
            int start = node.getStartRecord( false );

            // Add group level if start is within this group.
            if ( groupStart == start )
            {
                map.setStartValue( level );

                if ( super.totallerInfo.getLogger().isDebugEnabled() )
                {
                    super.totallerInfo.getLogger().debug( "GL " + level + "  Start of " + node.getDescription() );
                }
            }

            // Add group level if end is within this group.
            if ( groupEnd == start + recordCount - 1 )
            {
                map.setEndValue( level );

                if ( super.totallerInfo.getLogger().isDebugEnabled() )
                {
                    super.totallerInfo.getLogger().debug( "GL " + level + "  End of " + node.getDescription() );
                }
            }

            // Mark the level above this one.
            if ( node.isTopNGroup() )
            {
                map.setBit( node.getLevelNumber() - 1, true );
            }

            node = (GroupNode)node.getParent();
        }
    }

    public ITotallerNode getNode( int groupLevel, int recordIndex )
    {
        // Level 0 needs no indexes, so the array stays null there. For other levels,
        // findSubtotaller fills one index per level.
        int[] groupIndexes = groupLevel==0 ? null : new int[groupLevel];
        AbstractTotallerNode node = this.findSubtotaller( groupLevel, recordIndex, groupIndexes );
        if ( node == null )
            return null;

        // Construct a groupPath for this node.
        GroupPath path = new GroupPath( groupIndexes ).add( super.getGroupPath() );
        return new CrossTabNode( this, node, path );
    }

    /**
     * The offset serves only as an assertion: only negative offsets are expected, and the lookup
     * ignores it.
     */
    public ITotallerNode getNodeAt( int groupLevel, int recordIndex, int offset )
    {
        // A non-negative offset is not expected here.
        if ( offset >= 0 )
            CrystalAssert.assertTrue( false );

        return getNode( groupLevel, recordIndex );
    }


        public ITotallerNode findNode( GroupPath targetGroup )
    {
        // Strip from the path, information needed by the grandtotaller.
        GroupPath path = targetGroup.subtract( getGroupPath() );

        // An empty path after stripping means the root. The returned node keeps the caller's
        // original path, not the stripped one.
        if ( path.getLength() == 0 )
            return new CrossTabNode( this, this.root, targetGroup );

        AbstractTotallerNode node = this.root.findChild( path );
        return ( node == null ) ? null : new CrossTabNode( this, node, targetGroup );
    }

    AbstractTotallerNode findSubtotaller( int groupLevel, int recordIndex, int[] groupIndexes )
    {
        // Levels must be below the group level count. Out-of-range record indexes are handled
        // differently: they return null instead of throwing.
        if ( groupLevel >= super.totallerInfo.getGroupLevelCount() )
        {
            throw new IllegalArgumentException( "Illegal arugment in findSubtotaller:  groupLevel" );
        }

        if ( recordIndex >= this.root.getNodeCount() )
            return null;

        // At level 0, every in-range record index maps to the root.
        if ( groupLevel == 0 )
        {
            AbstractTotallerNode node = null;

            node = this.root;
            return node;
        }

        return this.root.findSubtotaller( groupLevel, recordIndex, groupIndexes );
    }

    // Get the GroupPath object rather than the indexes.
    public GroupPath getGroupPath( int groupLevel, int recordIndex )
    {
        ITotallerNode node = getNode( groupLevel, recordIndex );
        CrystalAssert.assertTrue( node != null );
        return node.getGroupPath();
    }

    /**
     * This totaller never supplies crosstab grid keys.
     */
    public Collection<ValueGridKey> getKeys( IDataSource dataSource ) throws TotallerException
    {
        throw new UnsupportedOperationException( "Fetching crosstab grid keys from normal totaller is not supported." );
    }


    public IGridFieldValues getGridFieldValues( int groupLevel, int recordIndex, CrossTabObject grid ) throws TotallerException
    {
        // Passes no index array because no group path is built here.
        return this.findSubtotaller( groupLevel, recordIndex, null ).getGridFieldValues( grid );
    }

    public void storeSummaryValue( GroupPath group, IStoreSummaryValue subtotal ) throws TotallerException
    {
        if ( group.getLength() == 0 )
            this.root.storeSummaryValue( subtotal );
        else
            this.root.findChild( group ).storeSummaryValue( subtotal );
    }

    /**
     * Looks only at the first child level. Returns an empty name when the root has no child level.
     */
    String getGroupName( int groupIndex ) throws TotallerException
    {
        GroupLevel level = root.getChildLevel();
        return level != null ? level.getRecord( groupIndex ).getGroupName() : "";
    }
}
