package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.SortedCollection;
import com.jalrolor.reports.common.mutablevalue.MutableInteger;
import com.jalrolor.reports.common.value.ConditionCrystalValueComparator;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.summaries.SummaryInfo;
import com.jalrolor.reports.totaller.summaries.SummaryManager;
import com.jalrolor.reports.totaller.totallerinfo.GroupSubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.SubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.TotallerInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * One grouping level of the totaller tree: the GroupSubtotaller records for one group level under
 * a parent node. Besides ordinary records, the collection can hold an OthersNode (top N leftovers)
 * or a CrossTabTotalsNode (merged records).
 */
class GroupLevel implements GroupLevelApi
{
    /**
    * The owner of this grouping level.
    */
    AbstractTotaller owner = null;
    /**
    * The subtotal information for this grouping level.
    */
    GroupSubtotalInfo subtotalInfo = null;
    /**
    * The parent node for this grouping level.
    */
    AbstractTotallerNode parent = null;
    /**
    * The child records of this grouping level.
    */
    SortedCollection records = new SortedCollection();

    SortedCollection cache = null;

    /**
    * Construct a new record set and associated item.
    */
    GroupLevel( AbstractTotaller owner, GroupSubtotalInfo subtotalInfo, AbstractTotallerNode parent )
    {
        this.owner = owner;
        this.subtotalInfo = subtotalInfo;
        this.parent = parent;
    }

    /**
    * Create the list entry.
    */
    GroupSubtotaller createRecord( CrystalValue currentValue, CrystalValue lastValue,
        CrystalValue extraValue )
    {
        return new GroupSubtotaller( currentValue, lastValue, this );
    }

    // ---------- Implementation of GroupLevelApi ----------------------------------

    /**
    * Access the owner of this structure.
    */
    public AbstractTotaller getOwner()
    {
        return owner;
    }

    /**
    * Access the overall totaller information.
    */
    public TotallerInfo getTotallerInfo()
    {
        return owner.getInfo();
    }

    /**
    * Access the subtotal information for this group.
    */
    public SubtotalInfo getSubtotalInfo()
    {
        return subtotalInfo;
    }

    /**
    * Access the group level number for this subtotal.
    */
    public int getLevel()
    {
        return subtotalInfo.getGroupLevel();
    }

    /**
    * Access the current summary manager for this group.
    */
    public SummaryManager getSummaryManager()
    {
        return owner.getSummaryManager();
    }

    /**
    * Access the parent node for this level.
    */
    AbstractTotallerNode getParent()
    {
        return parent;
    }

    /**
    * The number of records in this group.
    */
    int size()
    {
        return records.size();
    }

    /**
    * Find the given record in this grouping level.
    */
    int indexOf( AbstractTotallerNode record )
    {
        return records.indexOf( record );
    }

    /**
    * Access the record at a given index.
    */
    GroupSubtotaller getRecord( int index )
    {
        return (GroupSubtotaller) records.get( index );
    }

    /**
    * Find a node at a given level with the given value.
    */
    public AbstractTotallerNode findNode( int level, int startGroupN, int[] indexes )
    {
        // find the record for the given index.
        Integer startGroupIndex = new Integer( startGroupN );
        // The lookup key is the start group number, matched with the print-time record comparator
        // (record number against the rows a node covers) rather than the record's own ordering.
        int index = records.indexOfWith( startGroupIndex, getTotallerInfo().getPrintTimeRecordComparator() );
        if (index == -1)
            return null;
        // found it. Work out if we found at the correct level.
        int myLevel = getLevel();
        // Level 0 has no slot in indexes, so slot level-1 receives the position found at each
        // level on the way down.
        if (indexes != null && myLevel != 0)
        {
            indexes[myLevel - 1] = index;
        }
        GroupSubtotaller record = getRecord( index );
        if (level == myLevel)
        {
            return record;
        }
        // The wrong level was reached, so the search continues below the matched record with the
        // same arguments.
        return record.findNode( level, startGroupN, indexes );
    }

    /**
    * Find the ancestor node on the path provided.
    */
    public AbstractTotallerNode findNodeByPath( GroupPath path )
    {
        // get the group level.
        int sectionLevel = getSubtotalInfo().getGroupLevel();
        // get the index for the given level.
        int index = path.getIndex( sectionLevel );
        // Only the upper bound is checked; an index past the end means the path names no existing
        // group here.
        if (index >= records.size())
        {
            return null;
        }
        GroupSubtotaller record = getRecord( index );
        // The path ends at this level, so the record is the answer; a longer path recurses into
        // it.
        if (path.getLength() == sectionLevel)
        {
            return record;
        }
        return record.findNodeByPath( path );
    }

    // ---------- Now the other stuff ---------------------------------------

    /**
    * Add a new record (if required) to this grouping level.
    */
    public void addRecord( IFetchFieldValues fieldValues, GroupListener listener )
        throws TotallerException
    {
        TotallerInfo totallerInfo = getTotallerInfo();

        if (subtotalInfo.isCustomSort())
        {
        }
        
        int myLevel = getLevel();
            
        // In sorting mode the input arrives ordered by group value, so only the last record can
        // match. Otherwise any record may match and the collection must be searched.
        boolean processSort = subtotalInfo.needsSorting( owner.isPresorted() );
        GroupSubtotaller child = null;

        CrystalValue currentValue = null;
        CrystalValue extraValue = null;
        StringValue orderValue = null;
        try
        {
            currentValue = fieldValues.fetchFieldValue( subtotalInfo.getPrimaryField() );
            if ( subtotalInfo.isHierarchical() && subtotalInfo.usesSecondary() )
            {
                // the primary value tells whether the secondary field is needed.
                CrystalAssert.assertTrue( currentValue.getValueType().isNumeric() );
                // The secondary field is fetched only when the primary value is 2; for any other
                // value extraValue stays null.
                int instruction = ((NumericValue) currentValue).getInt();
                if (instruction == 2)
                {
                    // get the additional field.
                    extraValue = fieldValues.fetchFieldValue( subtotalInfo.getSecondaryField() );
                }
            }
            if (subtotalInfo.getExtraField() != null)
            {
                orderValue = getExtraValue( fieldValues );
            }
        }
        catch (FieldFetchException ffexc)
        {
            throw new TotallerException( ffexc );
        }

        int index = 0;

        // search for the record we need to update.
        if (!processSort)
        {
            // look up the record by its values.
            final ConditionFieldValueComparator comp = totallerInfo.getConditionFieldComparator();
            ConditionFieldValueComparator.ComparisonObject obj =
                comp.createComparisonObject( currentValue, extraValue );
            // getCachedIndex is used as the insert position after this search fails, so nothing
            // may search the collection in between.
            index = records.indexOfWith( obj, comp );
            if (index != -1)
            {
                child = getRecord( index );
            }
            else
            {
                index = records.getCachedIndex();
            }
        }
        else
        {
            int count = records.size();
            if (count > 0)
            {
                GroupSubtotaller candidate = getRecord( count - 1 );
                // A non-zero result means the input has moved past the last group. That group is
                // closed before a new record is appended at the end.
                int order = candidate.compareValues( currentValue, extraValue );
                if (order != 0)
                {
                    // let anyone listening know that the last record group has
                    // just closed.
                    if (listener != null || totallerInfo.isTrackingGroups()
                        || totallerInfo.isTrackingBoundaries())
                    {
                        closeLast( listener );
                    }
                    // we don't have a record this matches. Let it fall through
                    // to creating a new one.
                    index = count;
                }
                else
                {
                    // we have a record. Just make sure the current values are correct.
                    child = candidate;
                    index = count - 1;
                    if (subtotalInfo.isSortedByNumeric())
                    {
                        // The values match, but a numeric summary sort still needs the record's
                        // current value refreshed.
                        child.updateCurrentValue( currentValue );
                    }
                }
            }
        }

        // is this the first record of this group?
        if (child == null)
        {
            // create the record.
            child = createRecord( currentValue, extraValue, orderValue );
            try
            {
                insertRecord( child, fieldValues, index );
            }
            catch (FieldFetchException ffexc)
            {
                throw new TotallerException( ffexc );
            }
        }
        // Runs for both found and new records, so every input row reaches exactly one child at
        // this level.
        child.fetchValues( fieldValues, listener );
    }

    /**
    * Dump out record values for debugging purposes.
    */
    void logRecord( IFetchFieldValues fieldValues )
    {
        try
        {
            final CrystalValue cv1 = fieldValues.fetchFieldValue( subtotalInfo.getPrimaryField() );
            final CrystalValue cv2 = fieldValues.fetchFieldValue( subtotalInfo.getSecondaryField() );
            // Debug only. Any failure while fetching or logging is swallowed, so logging never
            // changes the outcome for the caller.
            String message = "Totaller updating with record.  {"
                + (cv1 == null ? "null" : cv1.toString());
            message += (cv2 == null ? "" : ", " + cv2.toString());
            message += "}";
            getTotallerInfo().getLogger().debug( message );
        }
        catch (Exception ignored)
        {
        }
    }

    /**
    * Add a new GroupSubtotaller to this intermediate node.
    */
    private void insertRecord( GroupSubtotaller record, IFetchFieldValues fieldValues,
        int index ) throws FieldFetchException
    {
        // reserve the extra cache item.
        reserveCache();

        // compute the index value for this item.
        if (subtotalInfo.needsSorting( owner.isPresorted() ))
        {
            final int processIndex;
            int count = records.size();
            if (count > 0)
            {
                // take it from the last child entry.
                GroupSubtotaller previous = getRecord( count - 1 );
                // Children cover consecutive record ranges. With previous start 10 and record
                // count 4, the new record starts at 14.
                processIndex = previous.getStartIndex() + previous.getRecordCount();
            }
            else
            {
                // The first child inherits the parent's start index, so a parent is required here.
                CrystalAssert.assertTrue( parent != null );
                processIndex = parent.getStartIndex();
            }
            record.setStartIndex( processIndex );
            record.setCurrentIndex( processIndex );
        }
        // if we support pushdown, initialize the order values.
        if (subtotalInfo.supportsPushdown())
        {
            // Sort fields are initialised from the row that creates the record.
            record.initSortFields( fieldValues );
        }
        // thats it. Insert the record.
        records.insertAt( index, record );
    }

    /**
    * Reserve a free cache entry in the owner of this object.
    */
    protected void reserveCache()
    {
        // Reserved per level, once for every inserted record.
        owner.setLevelCount( getLevel() );
    }

    /**
    * Visit the subtree assigning record numbers.
    */
    public void accumulate( MutableInteger count, GroupListener listener )
        throws TotallerException
    {
        int c = records.size();
        for (int i = 0; i < c; i++)
        {
            // The shared counter advances through the records in collection order, so numbering
            // follows the current sort.
            getRecord( i ).setRecordNumber( count, listener );
        }
    }

    /**
    * Collect some index summaries for this node and forward onto the next level.
    */
    public void finishGroup( MutableInteger masterNumber, MutableInteger groupNumber )
        throws TotallerException
    {
        // finish if we need to...
        int count = size();
        // Expects at least one record. A trailing others node is dropped when others are
        // discarded, so it gets no index.
        GroupSubtotaller gst = getRecord( count - 1 );
        if (gst.isCollection() && subtotalInfo.discardsTopNOthers() )
        {
            records.remove( count - 1 );
        }
        int recordCount = records.size();
        for (int i = 0; i < recordCount; i++)
        {
            GroupSubtotaller record = getRecord( i );
            record.computeIndex( masterNumber, groupNumber );
        }
    }

    /**
    * Tell the last group at this level that it's finished.
    */
    public void closeLast( GroupListener listener )
        throws TotallerException
    {
        int count = records.size();
        // An empty level has nothing to close.
        if (count == 0)
        {
            return;
        }
        // close the last subtotaller and that's it.
        GroupSubtotaller gst = getRecord( count - 1 );
        gst.closeGroup( listener );
    }

    /**
    * Force all subtotallers currently on this level to {@link
    * GroupSubtotaller#seek(MutableInteger, GroupListener)}, apply the top N filter
    * and forward the group closed message to every record.
    */
    public void sortGroup( final MutableInteger counter, GroupListener listener )
        throws TotallerException
    {
        // as advertised.
        int count = size();
        // Every record is sought before the top N filter, so the filter sees up-to-date summary
        // values.
        for (int i = 0; i < count; i++)
        {
            GroupSubtotaller selfGroup = getRecord( i );
            selfGroup.seek( counter, listener );
        }

        // does this group have a specified keep Top N item?
        //
        if(getTotallerInfo().getLogger().isDebugEnabled() && getLevel() == 1)
        {
            getOwner().walkSubtree(null, "Before group sorting level 1");
        }
        applyTopN( listener );
        if(getTotallerInfo().getLogger().isDebugEnabled() && getLevel() == 1)
        {
            getOwner().walkSubtree(null, "After group sorting level 1");
        }

        // Re-read after applyTopN, because that step can replace the collection and append an
        // others node.
        int newCount = records.size();
        for (int i = 0; i < newCount; i++)
        {
            // forward the group closed message onto next level of records anyway.
            GroupSubtotaller record = getRecord( i );
            // Every kept record is notified, including the others node if one was created.
            record.forwardGroupClosed( listener, false );
        }
    }

    /**
    * Reduces a potentially oversized set of records into manageable group size.
    * <p>The discarded records are added to an #others# node.
    */
    private void applyTopN( GroupListener listener )
        throws TotallerException
    {
        // Without summary sort fields the record order is left alone.
        if (!subtotalInfo.usesSortFields())
        {
            return;
        }

        // get the maximum number of items we keep.
        TotallerInfo tti = getTotallerInfo();
        final boolean hasPercentN = subtotalInfo.hasTopPercentage();
        double percentN = subtotalInfo.getTopPercentage();
        final boolean hasTies = subtotalInfo.isTopNWithTies();
        int topN = subtotalInfo.getTopNCount();
        int recordCount = size();
        // Ties and percentages cannot be decided while ranking. In those cases, and when topN is 0
        // or too large to cut anything, every record is kept here and keepTopN or keepTopPercent
        // does the cutting.
        if (topN == 0 || topN >= recordCount || hasTies || hasPercentN )
        {
            topN = recordCount;
        }
        OthersNode othersNode = new OthersNode( this );
        boolean hasThrown = false;
        double resetValue = 0D;
        // Starts high so the first real summary value replaces it. Only a negative result later
        // triggers shifting.
        double smallestValue = Integer.MAX_VALUE;
        int resetCount = 0;
        SummaryFieldDefinition resetField = null;
        if (hasPercentN)
        {
            CrystalAssert.assertTrue( subtotalInfo.getSortFieldCount() == 1 );
            resetField = (SummaryFieldDefinition) subtotalInfo.getSortField( 0 ).getField();
            CrystalAssert.assertTrue( resetField.isNumericSummary() );
        }
        final SummaryValueComparator comp = tti.getSummaryValueComparator();
        final SortedCollection newRecords = new SortedCollection( comp );
        // One slot beyond topN holds the record that an insertion pushes out.
        newRecords.trimToSize( topN + 1 );
        for (int i = 0; i < recordCount; i++)
        {
            // add to the new collection.
            final GroupSubtotaller record = getRecord( i );
            // blank out the entry in the current collection.
            records.setAt( i, null );
            GroupSubtotaller discarded = null;
            int index = newRecords.indexOf( record );
            if (index == -1)
            {
                index = newRecords.getCachedIndex();
            }
            // conditionally address the top N based on this location.
            if (index < topN)
            {
                newRecords.insertAt( index, record );
                if (newRecords.size() > topN)
                {
                    // The kept list overflowed by one; its last entry moves to the others node.
                    discarded = (GroupSubtotaller) newRecords.get( topN );
                    newRecords.remove( topN );
                }
                // Percentage totals cover every record, because topN equals recordCount in this
                // mode.
                if (hasPercentN)
                {
                    // get the percentage sum for the sort field.
                    final NumericValue numValue = (NumericValue) record.getSummaryValue( resetField );
                    // Records without a value are counted apart, so the shift in keepTopPercent
                    // skips them.
                    if (numValue == null)
                    {
                        resetCount++;
                    }
                    else
                    {
                        final double summaryValue = numValue.getDouble();
                        // add to the total and track the smallest value.
                        resetValue += summaryValue;
                        if (summaryValue < smallestValue)
                        {
                            smallestValue = summaryValue;
                        }
                    }
                }
            }
            else
            {
                discarded = record;
            }
            // if we have a discarded record fom the list, add it to the others node.
            if (discarded != null)
            {
                hasThrown = true;
                // Set on every discard to the same value, recordCount - topN.
                othersNode.setItemCount( recordCount - topN );
                othersNode.addItem( discarded );
            }
        }
        // if it is top N%, we operate a little differently.
        if (hasPercentN)
        {
            hasThrown = keepTopPercent( newRecords, othersNode, resetValue, smallestValue, resetCount );
        }
        else if (hasTies)
        {
            hasThrown = keepTopN( newRecords, othersNode );
        }

        // now we know what the records are, we have to finish off the others node.
        if (hasThrown)
        {
            // in simple mode no listener is passed on.
            othersNode.completeGroup( tti.isSimpleMode() ? null : listener );
            // move to the new list.
            newRecords.add( othersNode );
        }
        // The ranked collection, others node included, replaces the old one whose slots were
        // nulled above.
        records = newRecords;
    }

    /**
    * Handle the processing for a group boundary.
    */
    void processGroup( GroupListener listener )
        throws TotallerException
    {

        TotallerInfo tti = getTotallerInfo();
        // The last group member can possibly be a collection.
        // This will contain all the records we've thrown away. So
        // intergrate it into the list. Clear the last one.
        final int endRecordIndex = size() - 1;

        // A trailing others node from an earlier pass is dissolved and its records merged back, so
        // top N can rank the full set again.
        if (getRecord( endRecordIndex ).isCollection())
        {
            // steal the records and remove from the collection.
            final OthersNode othersRecord = (OthersNode) getRecord( endRecordIndex );
            records.remove( endRecordIndex );
            mergeRecords( othersRecord.getItems(), records);
        }
        // are there deeper sort levels below this one?
        if (tti.getLastSortedGroup() > getLevel())
        {
            // Tell each one about the break.
            int numGroups = records.size();
            for (int i = 0; i < numGroups; i++)
            {
                getRecord( i ).completeGroup( listener );
            }
        }

        // apply top N filter if it's needed. We can expect an others section to appear.
        if (subtotalInfo.usesSortFields())
        {
            applyTopN( listener );
        }

        // if there is a listener, tell them about the completed records.
        if (listener != null && tti.getLastAreaIndex() >= getLevel())
        {
            int count = records.size();
            for (int i = 0; i < count; i++)
            {
                GroupSubtotaller nextNode = getRecord( i );
                if (!nextNode.isCollection() || !subtotalInfo.discardsTopNOthers())
                {
                    listener.groupCompleted( nextNode );
                }
            }
        }
    }

    /**
    * Add the records from the given group level to this level recursively.
    */
    void mergeNode( GroupLevel subLevel )
        throws TotallerException
    {
        // Merging a level into itself would insert into the collection being read.
        CrystalAssert.assertTrue( subLevel != this );
        mergeRecords( subLevel.records, records);
    }

    /**
    * Merge all records from a source collection into a destination collection.
    */
    void mergeRecords( SortedCollection source, SortedCollection dest )
        throws TotallerException
    {
        int recordCount = dest.size() + source.size();
        // Pre-sizes the destination for the worst case, where no record matches.
        dest.trimToSize( recordCount );
        recordCount = source.size();
        for (int i = 0; i < recordCount; i++)
        {
            GroupSubtotaller subRecord = (GroupSubtotaller) source.get( i );
            mergeRecord( subRecord, dest );
        }
    }

    /**
    * Merge a record with the existing tree structure beneath this point.
    */
    void mergeRecord( GroupSubtotaller record, SortedCollection records )
        throws TotallerException
    {
        CrystalAssert.assertTrue( record != null );
        // look for the record.
        CrossTabTotalsNode totals = null;

        // Equal records are found with the record comparator, not with the collection's own
        // ordering.
        int index = records.indexOfWith( record, getTotallerInfo().getConditionValueComparator() );
        if (index == -1)
        {
            index = records.getCachedIndex();
            // record not found.  simply insert it.
            record.setParent( this );
            records.insertAt( index, record );
        }
        else
        {
            GroupSubtotaller outRecord = (GroupSubtotaller) records.get( index );
            // found the value in the list.

            // if the record exists, but is NOT merged yet, we need to wrap it in a
            // CrossTabTotalsNode. If it already is OK we can just merge this node.
            if (!outRecord.isMerged())
            {
                // On first match the existing record is wrapped in a CrossTabTotalsNode at the
                // same index. Later matches add to that wrapper.
                CrystalAssert.assertTrue( !record.isCollection() );
                totals = new CrossTabTotalsNode( outRecord.getCurrentValue(),
                                                                 outRecord.getLastValue(),
                                                                 this );
                // set the current contents as items.
                totals.addItem( outRecord );
                records.setAt( index, totals );
            }
            else
            {
                CrystalAssert.assertTrue( outRecord instanceof CrossTabTotalsNode );
                totals = (CrossTabTotalsNode) outRecord;
            }
            totals.addItem( record );
        }
    }

    /**
    * Extends the kept top N records over ties; the rest go to the others node.
    *
    * Return true if the others has been populated and false otherwise.
    */
    private boolean keepTopN( SortedCollection records, OthersNode othersNode )
        throws TotallerException
    {
        CrystalAssert.assertTrue( subtotalInfo.isTopNWithTies() );
        CrystalAssert.assertTrue( !subtotalInfo.hasTopPercentage() );

        boolean rVal = false;
        // we already have the base number of items sorted into the list. Since
        // there may be ties on the boundary, we have to look at the next
        // record to see that there is something to chop.
        int cutPoint = subtotalInfo.getTopNCount();
        final int count = records.size();
        // Nothing lies past the cut, so there is nothing to trim.
        if (cutPoint >= count)
        {
            return rVal;
        }
        // use a strict ordering comparator.
        SummaryValueComparator comp = getTotallerInfo().getSummaryValueComparator();
        // The comparator is shared through the totaller info. Strict ordering is switched off
        // again before a normal return.
        comp.setSkipTieBreak( true );
        // as the comparison record, we use the value in the last tolerated record, but
        // we start by looking at the first excluded record.
        GroupSubtotaller candidate = (GroupSubtotaller) records.get( cutPoint - 1 );
        int tiePoint = cutPoint;
        for (; tiePoint < count; tiePoint++)
        {
            GroupSubtotaller nextTie = (GroupSubtotaller) records.get( tiePoint );
            if (comp.compare( nextTie, candidate ) != 0)
            {
                tiePoint--;
                break;
            }
            // its a tie. Roll over to the next item.
            candidate = nextTie;
        }
        // tiePoint now holds the last tied item.
        if (tiePoint + 1 < count)
        {
            // add all records from [tiePoint+1] to the others node.
            CrystalAssert.assertTrue( othersNode != null );
            othersNode.setItemCount( count - tiePoint - 1 );
            rVal = true;
            for (int i = tiePoint + 1; i < count; i++)
            {
                GroupSubtotaller tie = (GroupSubtotaller) records.get( i );
                othersNode.addItem( tie );
            }
            // Truncate the full list so the valid ones remain.
            records.truncate( tiePoint + 1 );
        }
        comp.setSkipTieBreak( false );
        return rVal;
    }

    /**
    * Performs the keep Top N% operation.
    * <p>If there are negative values in the summaries, the smallest value is used to
    * shift all values to a positive reference point.
    *
    * Return true if the others has been populated and false otherwise.
    */
    private boolean keepTopPercent( SortedCollection records, OthersNode othersNode,
        double runningTotal, double smallestValue, int recordsWithNoValue )
        throws TotallerException
    {
        CrystalAssert.assertTrue( subtotalInfo.hasTopPercentage() );

        double wantedTotal = subtotalInfo.getTopPercentage();
        boolean rVal = false;
        // A wanted percentage of 0 cuts nothing and returns false.
        if (wantedTotal != 0D)
        {
            int count = records.size();
            // shift the total by the smallest value for every record that has one.
            if (smallestValue < 0D)
            {
                // Shifts every valued record up by the negative minimum. Example: 5, -2, -3 total
                // 0; with minimum -3 the total becomes 0 + 3 * 3 = 9, from shifted values 8, 1, 0.
                runningTotal -= smallestValue * (count - recordsWithNoValue);
            }
            // One special case just has to be kept out.
            if (runningTotal == 0D)
            {
                return rVal;
            }

            // scan for the entry where the wanted percentage is reached.
            CrystalAssert.assertTrue( subtotalInfo.getSortFieldCount() == 1 );
            SummaryFieldDefinition summaryField = (SummaryFieldDefinition) subtotalInfo
                .getSortField( 0 ).getField();
            CrystalAssert.assertTrue( summaryField.isNumericSummary() );
            final double resetValue = runningTotal;
            // do the comparison to find the cut point.
            double workingTotal = 0D;
            NumericValue value;
            double cutPoint = 0D;
            // If the percentage is never reached, index stays at count and every record is kept.
            int index = count;
            for (int i = 0; i < count; i++)
            {
                AbstractTotallerNode node = (AbstractTotallerNode) records.get( i );
                value = (NumericValue) node.getSummaryValue( summaryField );
                // records without a value are skipped.
                if (value != null)
                {
                    cutPoint = value.getDouble();
                    // shift by the smallest value if it is negative.
                    workingTotal += (smallestValue >= 0D) ? cutPoint
                        : cutPoint - smallestValue;
                    // Example: with a total of 9 and wanted 50, the first shifted value 8 gives
                    // 88.9%, so index 1 keeps just that record.
                    double percentage = workingTotal / resetValue * 100D;
                    // if we're over the amount, stop looking for records.
                    if (percentage >= wantedTotal)
                    {
                        // The record that reaches the percentage is kept as well.
                        index = i + 1;
                        break;
                    }
                }
            }
            final boolean hasTies = subtotalInfo.isTopNWithTies();
            if (hasTies)
            {
                // extend the kept set over records tied with the cut point value.
                for (; index < count; index++)
                {
                    AbstractTotallerNode node = (AbstractTotallerNode) records.get( index );
                    value = (NumericValue) node.getSummaryValue( summaryField );
                    // all fields with null values are relegated to others.
                    if (value == null || value.getDouble() != cutPoint)
                    {
                        break;
                    }
                }
            }
            if (index < count)
            {
                CrystalAssert.assertTrue( othersNode != null );
                othersNode.setItemCount( count - index );
                rVal = true;
                for (int i = index; i < count; i++)
                {
                    GroupSubtotaller tie = (GroupSubtotaller) records.get( i );
                    othersNode.addItem( tie );
                }
                // keep only the first [index] records.
                records.truncate( index );
            }
        }
        return rVal;
    }

    /**
    * Implementation of accept visitor for intermediate totaller structures.
    */
    public void acceptVisitor( NodeAction action ) throws TotallerException
    {
        int size = records.size();
        for (int i = 0; i < size; i++)
        {
            GroupSubtotaller child = getRecord( i );
            child.acceptVisitor( action );
        }
    }

    /**
    * Compares records by their start values.
    */
    static class RecordComparator implements Comparator
    {
        private Comparator comparator = null;

        public RecordComparator(Comparator comparator)
        {
            this.comparator = comparator;
        }

        public int compare(final Object object1, final Object object2)
        {
            // Reads the sort state, so state must exist on both records; sort() creates it before
            // using this comparator.
            CrystalValue startValue1 = ((GroupSubtotaller) object1).state.startValue;
            CrystalValue startValue2 = ((GroupSubtotaller) object2).state.startValue;

            return comparator.compare(startValue1, startValue2);
        }
    }

    protected ArrayList sortedRecords(RecordComparator comp)
    {
        // A sorted copy; the records collection keeps its order.
        ArrayList list = new ArrayList();
        list.ensureCapacity(size());
        for (int i = 0, n = size(); i < n; ++i)
            list.add(this.getRecord(i));

        Collections.sort(list, comp);
        return list;
    }

    /**
    * Links the records whose start value equals the entry's end value as its children.
    */
    protected void linkEqualRecords(GroupSubtotaller entry, ArrayList list, ConditionCrystalValueComparator comp)
    {
        // Looks for records whose start value equals this entry's end value. The list must be
        // sorted by start value with the same comparator.
        CrystalValue value = entry.state.endValue;
        int size = list.size();

        int left = 0;
        int right = size - 1;
        int mid = 0;

        boolean found = false;
        while (left <= right)
        {
            mid = (left + right) / 2;
            int diff = comp.compare(value, ((GroupSubtotaller) list.get(mid)).state.startValue);

            if (diff == 0)
            {
              left = mid;
              found = true;
              break;
            }
            else
            {
              if (diff < 0)
                right = mid - 1;
              else
                left = mid + 1;
            }
        }

        if (!found)
            return;

        int position = left;

        // The binary search stops at any equal entry, so both ends are widened to cover the whole
        // run of equal start values.
        for (left = position; left > 0 && comp.compare(value, ((GroupSubtotaller) list.get(left - 1)).state.startValue) == 0; --left);
        for (right = position; right < size - 1 && comp.compare(value, ((GroupSubtotaller) list.get(right + 1)).state.startValue) == 0; ++right);
        
        for (position = left; position <= right; ++position)
        {
            GroupSubtotaller elem = (GroupSubtotaller) list.get(position);
            // The first entry to link a record becomes its parent. An entry whose start equals its
            // own end can become its own parent.
            if (elem.state.parentSubtotaller == null)
            {
                elem.state.parentSubtotaller = entry;
                entry.state.children.add(elem);
            }
        }
    }

    /**
    * Inserts the entry into the list ordered by sort index.
    */
    static void insertSorted(ArrayList list, GroupSubtotaller entry)
    {
        if (list.size() == 0)
        {
            list.add(entry);
            return;
        }

        int sortIndex = entry.state.sortIndex;

        int left = 0;
        int right = list.size() - 1;
        int mid;

        // Equal sort indexes move right, so a new entry goes after existing equals. Example:
        // inserting 3 into [1, 3, 5] lands at position 2.
        while (left <= right)
        {
          mid = (left + right) / 2;
          int midSortIndex = ((GroupSubtotaller)list.get(mid)).state.sortIndex;
          if (sortIndex < midSortIndex)
            right = mid - 1;
          else
            left = mid + 1;
        }

        if (left == list.size())
            list.add(entry);
        else
            list.add(left, entry);
    }

    static boolean hasSortSummary(GroupSubtotalInfo info)
    {
        int sortFieldCount = info.getSortFieldCount();
        if (sortFieldCount > 0)
        {
            for (int i = 0; i < sortFieldCount; ++i)
            {
                // Casts every sort field to SummaryFieldDefinition, so each must be a summary
                // field. Returns true as soon as one is hierarchical.
                if (((SummaryFieldDefinition) info.getSortField(i).getField()).getHierarchicalType().isSpecified())
                    return true;
            }
        }
        return false;
    }

    /**
    * Flushes all records and, when grouping on a parent field, rebuilds the
    * record order as a hierarchy.
    */
    public void sort()
    throws TotallerException
    {
        int size = size();

        // Every record is flushed, even when no hierarchy rebuild follows.
        for (int i = 0; i < size; ++i)
        {
            GroupSubtotaller subtotal = getRecord(i);
            subtotal.flush();
        }

        if (!subtotalInfo.supportsPushdown())
            return;

        // A hierarchy needs distinct parent and instance fields; otherwise the order stays as is.
        if (subtotalInfo.getParentField() == null || subtotalInfo.getInstanceField() == null || subtotalInfo.getParentField() == subtotalInfo.getInstanceField())
            return;

        //initialize state for each node
        for (int i = 0; i < size; ++i)
        {
            GroupSubtotaller entry = getRecord(i);
            // sortIndex keeps the original position. A level of -1 is what the final loop reads as
            // not yet collected.
            if (entry.state == null)
                entry.state = GroupSubtotaller.SortState.create();

            entry.state.sortIndex = i;
            entry.state.level = -1;
        }

        int extra;
        // The extra argument for the value comparator depends on the parent field's type code.
        switch (subtotalInfo.getParentField().getValueType().getCode())
        {
            case 8:
                {
                    extra = 1;
                    break;
                }
            case 9:
                {
                    extra = 0;
                    break;
                }
            case 10:
                {
                    extra = 0;
                    break;
                }
            case 15:
                {
                    extra = 8;
                    break;
                }
            default:
                {
                    extra = 0;
                    break;
                }
        }
        Comparator sortComparator = getTotallerInfo().getCollator();
        ConditionCrystalValueComparator comp = new ConditionCrystalValueComparator(sortComparator, extra);
        RecordComparator recordComp = new RecordComparator(comp);
        ArrayList list = sortedRecords(recordComp);

        // Links every entry to the records whose start value equals its end value, building parent
        // and children links.
        for (int i = 0; i < size; ++i)
        {
            GroupSubtotaller entry = (GroupSubtotaller) list.get(i);
            linkEqualRecords(entry, list, comp);
        }

        ArrayList castedList = new ArrayList();

        for (int i = 0; i < size; ++i)
        {
            GroupSubtotaller entry = (GroupSubtotaller) list.get(i);
            // Roots are entries without a parent or parented to themselves. They are kept in
            // original record order.
            if (entry.state.parentSubtotaller == null || entry.state.parentSubtotaller == entry)
                insertSorted(castedList, entry);
        }

        GroupSubtotalInfo info = subtotalInfo;

        int summaries = info.getSummaryCount();

        if (summaries > 0)
        {
            ArrayList summariesIndexes = new ArrayList();
            ArrayList spHolder = new ArrayList();
            ArrayList lpHolder = new ArrayList();

            for (int i = 0; i < summaries; ++i)
            {
                SummaryInfo summary = info.getSummary(i);
                // Hierarchical summaries temporarily get the hierarchical calculation method and
                // their own index as percentile order. Both originals are saved in matching order
                // in the holders.
                if (summary.getSummaryField().getHierarchicalType().isSpecified())
                {
                    summariesIndexes.add(new Integer(i));
                    spHolder.add(summary.getCalculationMethod());
                    summary.setCalculationMethod(SummaryInfo.SummaryCalculationMethod.NORMAL);

                    lpHolder.add(new Integer(summary.getSortLevel()));

                    summary.setSortLevel(i);
                }
            }

            if (summariesIndexes.size() > 0)
            {
                for (int i = 0; i < castedList.size(); ++i)
                {
                    GroupSubtotaller sts = (GroupSubtotaller) castedList.get(i);
                    // Computed from the roots only.
                    sts.computeSummaries(summariesIndexes);
                }
            }

            // restore the saved summary settings.
            int msize = summariesIndexes.size();
            // Puts back the saved calculation method and percentile order for each changed
            // summary.
            for (int i = 0; i < msize; ++i)
            {
                SummaryInfo summary = info.getSummary((Integer) summariesIndexes.get(i));
                CrystalAssert.assertTrue(summary.getSummaryField().getHierarchicalType().isSpecified());
                summary.setCalculationMethod((SummaryInfo.SummaryCalculationMethod) spHolder.get(i));
                summary.setSortLevel(((Integer) lpHolder.get(i)).intValue());
            }
        }

        // The collection is rebuilt from the hierarchy, starting with the roots.
        records.clear();

        boolean hasSort = hasSortSummary(subtotalInfo);
        if (hasSort)
        {
            // Roots are reordered by summary value only when a sort field is a hierarchical
            // summary. Otherwise they keep original order.
            Collections.sort(castedList, getTotallerInfo().getSummaryValueComparator());
        }
        int msize = castedList.size();

        for (int i = 0; i < msize; ++i)
        {
            GroupSubtotaller sts = (GroupSubtotaller) castedList.get(i);
            sts.collectSortedWithOrder(records, 0, hasSort);
        }

        // Some records are unreachable from any root, such as ones whose parent links form a loop.
        // Each pass detaches one still-uncollected record from its parent and collects it as a new
        // root, until every record is back.
        while (records.size() != list.size())
        {
            msize = list.size();
            for (int i = 0; i < msize; ++i)
            {
                if (((GroupSubtotaller) list.get(i)).state.level < 0)
                {
                    GroupSubtotaller sts = (GroupSubtotaller) list.get(i);
                    
                    CrystalAssert.assertTrue(sts.state.parentSubtotaller != null);
                    sts.state.parentSubtotaller.state.children.remove(sts);
                    sts.state.parentSubtotaller = null;

                    sts.collectSortedWithOrder(records, 0, hasSort);
                    break;
                }
            }
        }
        
    }

    protected StringValue getExtraValue( IFetchFieldValues fieldValues ) throws TotallerException
    {
        // Always null here, so no order value is produced unless a subclass overrides this.
        return null;
    }
}
