/*
 * Represents one group value within a group level of the totaller tree; its owner, subtotal info
 * and summary manager all come from the parent GroupTotaller. updateSubtotals registers the node
 * with the group-order listener, spills summaries when later areas need them, and tells the next
 * level to output its group while sorted groups remain. Group values and names are built from the
 * group options, and date and time values are formatted. When the level supports pushdown,
 * initSortFields creates a SortState holding the parent and instance values. computeSummaries
 * merges summaries bottom-up over its children list, and collectSorted or collectSortedWithOrder
 * flatten the hierarchy into a list with depths and child counts.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.SortedCollection;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.FieldProperties;
import com.jalrolor.reports.reportdefinition.FormattedFieldValue;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.IGroupOptions;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.SortDirection;
import com.jalrolor.reports.reportdefinition.SystemFieldProperties;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.summaries.SummaryManager;
import com.jalrolor.reports.totaller.totallerinfo.CrossTabTotallerInfo;
import com.jalrolor.reports.totaller.totallerinfo.GroupSubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.SubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.TotallerInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Subtotaller for one group value within a group level.
class GroupSubtotaller extends TotallerNode
{
    /**
     * Every delegating accessor below reads this, so it must be set before any of them is used.
     */
    private GroupTotaller parent = null;

    GroupSubtotaller( CrystalValue startValue, CrystalValue endValue, GroupTotaller parent )
    {
        super( startValue, endValue );

        this.parent = parent;
        // parent is assigned before initialize() runs.
        this.initialize();
    }

    @Override
    public AbstractTotaller getOwner()
    {
        return parent.getContext();
    }

    @Override
    public SubtotalInfo getSubtotalInfo()
    {
        return parent.getSubtotalInfo();
    }

    GroupSubtotalInfo getGroupSubtotalInfo()
    {
        return (GroupSubtotalInfo)parent.getSubtotalInfo();
    }

    @Override
    public SummaryManager getSummaryManager()
    {
        return parent.getSummaryManager();
    }

    @Override
    CrossTabTotallerInfo getCrossTabInfo()
    {
        return parent.getSubtotalInfo().getCrossTabInfo();
    }

    /**
     * The node's level object is its parent GroupTotaller, not a new instance.
     */
    @Override
    GroupTotaller createNode()
    {
        return this.parent;
    }

    void setParent( GroupTotaller parent )
    {
        this.parent = parent;
    }

    // Fetch values for this level.
    @Override
    public void fetchValues( IFetchFieldValues fieldValues , NodeLevels groupOrder ) throws TotallerException
    {
        super.fetchValues( fieldValues , groupOrder );
    }

    void updateSubtotals( NodeLevels groupOrder ) throws TotallerException
    {
    	TotallerInfo totallerInfo = this.getTotallerInfo();
    	GroupTotaller level = this.getNextLevel();

    	// A null groupOrder skips registration, and that case still spills and outputs below.
    	if ( (groupOrder != null) )
    	{
    		groupOrder.register( this );
    	}

    	// Spills only when a later area index lies beyond this level and simple totals are off.
    	// For example, with a last area index of 3, a node at level 2 spills.
    	if ( totallerInfo.getLastAreaIndex() > this.getGroupLevel() )
    	{
    		if ( !totallerInfo.usesSimpleTotals() )
    			this.getSummaryManager().spillSummaries( this );
    	}
    	// The next level outputs its group only while the last sorted group lies deeper than this
    	// node's level.
    	if ( totallerInfo.getLastSortedGroup() > this.getGroupLevel() )
    	{
    		level.outputGroup( groupOrder );
    	}
    }


    // Return the group value, formatted for date and time fields.
    @Override
    CrystalValue getGroupValue() throws TotallerException
    {
        IGroupOptions groupOptions = this.getGroupSubtotalInfo().getGroupOptions();
        CrystalValue groupValue = null;
        FieldDefinition field = groupOptions.getGroupField();
        CrystalAssert.assertTrue( field != null );

        // Aggregate nodes return null. Specified grouping takes the second value. Otherwise the
        // first value is used, except when the sort keeps original order, which also yields null.
        if ( !this.isAggregate() )
        {
            if ( groupOptions.isSpecified() )
                groupValue = getSecondValue();
            else
            if ( groupOptions.getSortDirection() != SortDirection.originalOrder )
                groupValue = this.getFirstValue();

            // Make sure the group field value is formatted.
            ValueType type = field.getValueType();
            // Only date, time and date-time values are formatted, using the locale's default
            // properties for that type and the group condition.
            if ( (groupValue != null) && (type == ValueType.dateType || type == ValueType.timeType || type == ValueType.dateTimeType) )
            {
                IReportDefinition reportDef = groupOptions.getReportDefinition();
                FieldProperties defaultProperties = new FieldProperties();

                FieldProperties   resolvedProperties = SystemFieldProperties.getFieldProperties( reportDef.getLocale(), type, defaultProperties );

                CrystalValue formattedValue = FormattedFieldValue.formatGroupCondition( groupValue,
                                                                         type,
                                                                         groupOptions.getGroupCondition(),
                                                                         resolvedProperties,
                                                                         groupOptions.isKeepTogether() );

                // If formatting yields null, the raw group value is kept.
                if ( formattedValue != null )
                    groupValue = formattedValue;
            }
        }
        return groupValue;
    }

    @Override
    String getGroupName() throws TotallerException
    {
        // With spilling, the name is built here from the node's own values; otherwise it comes
        // from the owner's group name fetcher, using the group name field and this node's summary
        // offset.
        if ( this.getTotallerInfo().usesSpilling() )
            return formatSummaryText();

        return this.getOwner().getGroupNameFetcher().getGroupName( ((GroupSubtotalInfo)this.getSubtotalInfo()).getGroupNameField(), getSummaryOffset() );
    }

    private String formatSummaryText()
    {
        GroupSubtotalInfo groupSubtotalInfo = getGroupSubtotalInfo();

        IGroupOptions groupOptions = groupSubtotalInfo.getGroupOptions();

        // Aggregate nodes are named with the top-N "others" name.
        if ( this.isAggregate() )
            return groupOptions.getTopNInfo().getOthersName();

        CrystalValue groupValue = null;
        CrystalValue value = null;
        // Specified grouping passes both values. Original order passes the first value as the
        // group value, and any other sort passes it as the plain value. A null result gives an
        // empty string.
        if ( groupOptions.isSpecified() )
        {
            groupValue = this.getFirstValue();
            value = getSecondValue();
        }
        else if ( groupOptions.getSortDirection() == SortDirection.originalOrder )
            groupValue = this.getFirstValue();
        else
            value = this.getFirstValue();

        StringValue formattedValue = FormattedFieldValue.formatGroupName( groupValue, value, null, groupOptions, true, false, groupSubtotalInfo.getGroupNameField().getFieldProperties(), getTotallerInfo().getLocale() );
        return (formattedValue == null) ? "" : formattedValue.getString();
    }


    /**
     * Per-node data for pushdown sorting: parent and instance values, depth, position, child
     * count, parent node and an untyped children list.
     */
    static class SortState
    {
    	static SortState create() { return new SortState(); }
        CrystalValue startValue = null;
        CrystalValue endValue = null;
        int level = -1; //-1 == not collected
        int sortIndex = 0;
        int childCount = 0;
        GroupSubtotaller parentSubtotaller = null;
        ArrayList children = new ArrayList();
    }
    SortState state = null;// only set if the group supports pushdown, see initSortFields()

    /**
     * Adds this node, then its children depth-first in list order, each child one level deeper. A
     * child that is this node itself is skipped and not counted; for example, children [A, self,
     * B] give a child count of 2. The list is cleared at the end, so a second call adds only this
     * node, with a count of 0.
     */
    void collectSorted( SortedCollection totallerNodes, int level )
    {
        CrystalAssert.assertTrue( this.state != null );

     	// Add group to the list.
         totallerNodes.add( this );
    	this.state.level = level;
    	this.state.childCount = this.state.children.size();

        // Process child subtotallers.
        int count = state.children.size();
        for ( int index = 0; index < count; ++index )
        {
            GroupSubtotaller child = (GroupSubtotaller)state.children.get( index );
            if ( child != this )
            {
            	child.collectSorted( totallerNodes, level + 1 );
            }
            else
                this.state.childCount--;
        }
        this.state.children.clear();
    }

    @Override
    int getStartCount()
    {
    	// Without sort state the start count is -1 and the end count is 0; otherwise they are the
    	// depth and child count set during collection.
    	return this.state==null ? -1 : this.state.level;
    }
    @Override
    int getEndCount()
    {
    	return this.state==null ? 0 : this.state.childCount;
    }
    /**
     * Returns whether this level supports pushdown.
     */
    boolean hasNoMoreRecords()
    {
    	return this.getSubtotalInfo().supportsPushdown();
    }

    /**
     * Same walk as collectSorted, but with doChildren set each node's children are first sorted by
     * the summary value comparator, so sibling order follows summary values at every depth. The
     * child count is taken before sorting, and sorting does not change it.
     */
    void collectSortedWithOrder( SortedCollection totallerNodes, int level, boolean doChildren )
    {
        // Add group to the list.
    	totallerNodes.insertAt( totallerNodes.size(), this );

        state.level = level;
        state.childCount = this.state.children.size();
        if ( doChildren )
            Collections.sort( state.children, getTotallerInfo().getSummaryValueComparator() );

        // Process child subtotallers.
        int count = state.children.size();
        for ( int index = 0; index < count; ++index )
        {
            if ( state.children.get( index ) != this )
                ((GroupSubtotaller)state.children.get( index )).collectSortedWithOrder( totallerNodes, level + 1, doChildren );
            else
                this.state.childCount--;
        }
        this.state.children.clear();
    }

    /**
     * Works bottom-up: each child's subtree is computed first, and then the child's summaries are
     * merged into this node. This reads the children lists without clearing them, and the collect
     * methods clear them, so it has to run before those.
     */
    void computeSummaries( List totallerNodes ) throws TotallerException
    {
        if ( this.state == null )
        	return;

        for ( int i=0; i<state.children.size(); i++ )
        {
        	GroupSubtotaller child = (GroupSubtotaller)state.children.get( i );
        	if ( child != this )
        	{
        		// Child summaries are computed before this group's.
        		child.computeSummaries( totallerNodes );
        		this.getSummaryManager().mergeSummaryList( this, child, totallerNodes );
        	}
        }

    }

    // Find the group parent and instance fields.  Get
    // their values and store them in the sort state.
    void initSortFields( IFetchFieldValues fieldValues ) throws FieldFetchException
    {
    	// Without pushdown, state stays null. computeSummaries then returns at once, getStartCount
    	// gives -1, and collectSorted fails its assertion.
    	GroupSubtotalInfo subtotalInfo = this.getGroupSubtotalInfo();
        if ( !subtotalInfo.supportsPushdown() )
        	return;

        // Get the parent/instance fields for this level.
        FieldDefinition parentField = subtotalInfo.getParentField();
        FieldDefinition instanceField = subtotalInfo.getInstanceField();
        CrystalAssert.assertTrue( parentField != null && instanceField != null );

        state = SortState.create();
        // The parent field's value becomes startValue and the instance field's value becomes
        // endValue, both read from the current record.
        state.startValue = fieldValues.fetchFieldValue( parentField );
        state.endValue = fieldValues.fetchFieldValue( instanceField );
    }
}
