/*
 * Root of the totaller tree. It owns a ReportLevelNode, feeds each record's field values into it,
 * and at finish closes the tree in the way the totaller info selects. Lookups by group level and
 * record index go through findSubtotaller, which walks down from the root and fills group indexes;
 * getNode turns those into a GroupPath wrapped in a TotallerTreeNode. loadRecord maps a record
 * index to its group range and marks the group levels that start or end there. Summaries are
 * stored and reset through the shared summary manager.
 */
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

class RootSubtotaller extends AbstractTotaller
{

    /**
     * Created in the constructor, so it is normally non-null; getNodeCount() still treats
     * null as an empty tree.
     */
    ReportLevelNode root = null;

    RootSubtotaller( TotallerInfo totallerInfo, IFetchGroupName groupNamer, IBuildAnalysisGrid grid, IFetchGroupConditionFieldValue conditionFetcher )
    {
        super( totallerInfo , groupNamer , grid , null, conditionFetcher );
        this.root = new ReportLevelNode( this );
    }

    public void process( IFetchFieldValues fieldValues ) throws TotallerException
    {
        // Presorted input that needs no sorting passes the node tree as a listener, so groups are
        // registered as records arrive; otherwise no listener is passed.
        NodeLevels groupListener = isPresortedWithoutSort() ? this.nodeTree : null;
        this.root.fetchValues( fieldValues , groupListener );
    }

    public void finish() throws TotallerException
    {
        // An empty tree returns at once, skipping the deferred actions and the summary reset.
        if ( this.getNodeCount() == 0 )
            return;

        // At most one branch runs. Presorted input flushes the last open group. Nested mode
        // processes children. Grouping sorts the groups, reorders them when distinct group values
        // are needed, then closes them with fresh group and field counters. If none applies, the
        // tree is left as it is.
        if ( isPresortedWithoutSort() )
        {
            root.flushLast( this.nodeTree );
        }
        else
        if ( isNestedMode() )
        {
            MutableInteger mi = new MutableInteger();
            this.root.processChildren( mi, this.nodeTree );
        }
        else
        if ( isGroupingSupported() )
        {
            MutableInteger mi = new MutableInteger();
            this.root.sortGroup( mi, this.nodeTree );

            if ( super.totallerInfo.hasDistinctGroupValues() )
                this.root.reorder();

            MutableInteger groupIndex = new MutableInteger();
            MutableInteger fieldIndex = new MutableInteger();
            root.closeGroup( groupIndex, fieldIndex );
        }

        // Apply the pending group actions to the tree.
        if ( super.totallerInfo.isDeferred() )
        {
            SummaryLookupTable action = new SummaryLookupTable( this.totallerInfo );
            this.root.visit( action );
        }

        // A GroupDetailTotaller keeps its summaries after the pass; every other totaller resets
        // them here.
        if ( !(this instanceof GroupDetailTotaller) )
            this.resetSummaries();

        if ( super.totallerInfo.getLogger().isDebugEnabled() )
            super.walkSubtree( null, "End of noMoreRecords" );
    }

    // Reset summaries of the root and of the first node on each level below it.
    public void resetSummaries()
    {
        // Resets the root, then only node 0 of each level, following node 0's next level downward.
        // The walk stops at a null or empty level, so the other nodes keep their summaries.
        SummaryManager manager = super.getSummaryManager();

        manager.resetSummary( this.root );

        TotallerNode node;
        for ( GroupTotaller level = this.root.getNextLevel(); level != null && level.size() > 0; level = node.getNextLevel() )
        {
            node = level.getNode( 0 );
            manager.resetSummary( node );
        }
    }

    public int getNodeCount()
    {
        if ( this.root == null )
            return 0;

        return this.root.getNodeCount();
    }

    public boolean hasNode( int groupLevel, int recordIndex )
    {
        // Level 0 is the root and always gives false; other levels report whether the subtotaller
        // is not hidden.
        if ( groupLevel == 0 )
            return false;

        ITotallerNode node = this.getNode( groupLevel, recordIndex );
        CrystalAssert.assertTrue( node != null );
        return !this.findSubtotaller( groupLevel, recordIndex, null ).isHidden();
    }

    @Override
    void loadRecord( int recordIndex, RangeRecordFiller map ) throws TotallerException
    {
        // Start and end stay -1 unless some node on the way up begins or ends exactly at the
        // record's group range.
        map.setEndValue( -1 );
        map.setStartValue( -1 );

        // Find the last-level node that contains this record.
        ITotallerNode node = this.getNode( super.totallerInfo.getSubtotalCount() - 1, recordIndex );
        map.setPath( node.getGroupPath() );

        int groupStart = -1;
        int groupEnd = -1;

        // Find the group range that holds the record, using the note entries if there are any.
        if ( node.isFirst() )
        {
            boolean found = false;

            // Walks the note entries from the node's start. Each entry gives a type and a length,
            // and the entry whose range holds the record is chosen. For example, with start 10 and
            // lengths 4 and 6, record 15 falls in the second entry, range 14..19.
            int count = node.getLength();
            int start = node.getCount( false );

            for ( int i = 0 ; i < count ; ++i )
            {
                int processorType = node.getNodeIndex( i );
                int increment = node.getIndexAt( i );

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

            // No entry covers the record, so the index does not belong to this node.
            if ( !found )
                throw new TotallerException( TotallerResources.getFactory(), "Record number does not map to a valid subtotaller" );
        }
        else
        {
            // There is no note, the range is the whole node.
            groupStart = node.getCount( false );
            // getLevel is used as the node's record count here and in the walk below, so the range
            // is start .. start + count - 1.
            groupEnd = groupStart + node.getLevel() - 1;
            map.setRange( groupStart, node.getEndIndex(), node.getLevel() );
        }

        // Walk up the parents and fill in the start and end group levels.
        while ( node != null )
        {
            // For each ancestor, getSize is used as its group level and getCount(false) as its
            // first record, and they are compared with the range found above.
            int recordCount = node.getLevel();
            int level = node.getSize();
            int start = node.getCount( false );

            // Add group level if start is within this group.
            if ( groupStart == start )
            {
                map.setStartValue( level );

                if ( super.totallerInfo.getLogger().isDebugEnabled() )
                {
                    super.totallerInfo.getLogger().debug( "GL " + level + "  Start of " + node.getText() );
                }
            }

            // Add group level if end is within this group.
            if ( groupEnd == start + recordCount - 1 )
            {
                map.setEndValue( level );

                if ( super.totallerInfo.getLogger().isDebugEnabled() )
                {
                    super.totallerInfo.getLogger().debug( "GL " + level + "  End of " + node.getText() );
                }
            }

            // Mark the level above this one.
            if ( node.isTopLevel() )
            {
                // For top-level nodes, the bit at their level minus one is set.
                map.setBit( node.getSize() - 1, true );
            }

            node = node.getLastNode();
        }
    }

    public ITotallerNode getNode( int groupLevel, int recordIndex )
    {
        // Sized by group level, or null for level 0. findSubtotaller fills it, and the path then
        // appends this totaller's own group path.
        int[] groupIndexes = groupLevel==0 ? null : new int[groupLevel];
        TotallerNode node = this.findSubtotaller( groupLevel, recordIndex, groupIndexes );
        if ( node == null )
            return null;

        // Construct a groupPath for this node.
        GroupPath path = new GroupPath( groupIndexes ).add( super.getGroupPath() );
        return new TotallerTreeNode( this, node, path );
    }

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

        // An empty remainder means the target is this totaller's root.
        if ( path.getLength() == 0 )
            return new TotallerTreeNode( this, this.root, targetGroup );

        TotallerNode node = this.root.findNodeByPath( path );
        return ( node == null ) ? null : new TotallerTreeNode( this, node, targetGroup );
    }

    TotallerNode findSubtotaller( int groupLevel, int recordIndex, int[] groupIndexes )
    {
        // Levels at or past the subtotal count throw. Record indexes past the root's node count
        // give null, and level 0 gives the root without filling groupIndexes.
        if ( groupLevel >= super.totallerInfo.getSubtotalCount() )
        {
            throw new IllegalArgumentException( "Illegal arugment in findSubtotaller:  groupLevel" );
        }

        if ( recordIndex >= this.root.getNodeCount() )
            return null;

        if ( groupLevel == 0 )
        {
            TotallerNode node = null;

            node = this.root;
            return node;
        }

        return this.root.findNode( groupLevel, recordIndex, groupIndexes );
    }

    // Get the GroupPath object rather than the indexes.
    public GroupPath getGroupPath( int groupLevel, int recordIndex )
    {
        ITotallerNode node = getNode( groupLevel, recordIndex );
        CrystalAssert.assertTrue( node != null );
        return node.getGroupPath();
    }

    public Collection<ValueGridKey> getKeys( IDataSource dataSource ) throws TotallerException
    {
        // Crosstab grid keys cannot be fetched here; every call throws.
        throw new UnsupportedOperationException( "Fetching crosstab grid keys from normal totaller is not supported." );
    }


    public IGridFieldValues getGridFieldValues( int groupLevel, int recordIndex, CrossTabObject grid ) throws TotallerException
    {
        return this.findSubtotaller( groupLevel, recordIndex, null ).getGridValues( grid );
    }

    public void storeSummaryValue( GroupPath group, IStoreSummaryValue subtotal ) throws TotallerException
    {
        // An empty path stores at the root; otherwise the node found by path stores the value.
        if ( group.getLength() == 0 )
            this.root.storeSummary( subtotal );
        else
            this.root.findNodeByPath( group ).storeSummary( subtotal );
    }

    String getGroupName( int groupIndex ) throws TotallerException
    {
        GroupTotaller level = root.getNextLevel();
        // Indexes into the first level below the root; gives an empty string when the root has no
        // level.
        return level != null ? level.getNode( groupIndex ).getGroupName() : "";
    }
}
