package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.mutablevalue.MutableInteger;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.totallerinfo.CrossTabGroupSubtotalInfo;

// Subtotaller used for crosstab group totals.
class CrossTabGroupSubtotaller extends GroupSubtotaller
{
    /**
     * Taken from the constructor's last argument and written into the grid row by addGridValue.
     */
    private CrystalValue summaryValue = null;

    CrossTabGroupSubtotaller( GroupLevel parent, CrystalValue value, CrystalValue field, CrystalValue anyValue )
    {
        // The second argument becomes this node's end value, not a field definition.
        super( value, field, parent );
        this.summaryValue = anyValue;
    }

    @Override
    GroupLevel createChildNode()
    {
        CrossTabGroupNode childLevel = null;

        int index = this.getLevel();
        if ( index < getCrossTabInfo().getCrossTab().getGroupCount2() )
        {
            CrossTabGroupSubtotalInfo info = getCrossTabInfo().getGroupSubtotal( index );
            childLevel = new CrossTabGroupNode( getContext(), info, this );
        }

        return childLevel;
    }

    /**
     * Row levels count their whole subtree plus one for themselves; column levels count only
     * themselves. Example: a row node whose children total 3 records counts 4.
     */
    int countRecords()
    {
        int count = 0;

        CrossTabGroupNode childLevel = (CrossTabGroupNode)this.getChildLevel();
        if ( childLevel != null )
        {
            // Only row levels include the child records.
            if ( getLevel() < getCrossTabInfo().getCrossTab().getNumRows() )
                count = childLevel.getTotalCount();
        }

        // Now include this processor.
        count++;

        return count;
    }

    int adjustIndex( int index )
    {
        return index;
    }

    /**
     * Child rows are written first, so a row node's total follows its children. Returns the index
     * after the one this node used.
     */
    int addGridValue( CrossTabValueGrid row, int index )
    {
        if ( getChildLevel() != null )
        {
            // Write the child rows first on row levels.
            if ( getLevel() < getCrossTabInfo().getCrossTab().getNumRows() )
                index = ((CrossTabGroupNode)getChildLevel()).writeRows( row, index );
        }

        // Now add a row/column for this node.
        CrystalValue fieldCondition = null;

        if ( this.getStartValue() != null )
            fieldCondition      = this.getStartValue();

        CrystalValue currentValue = null;
        if ( this.getEndValue() != null )
            currentValue     = this.getEndValue();

        CrystalValue summaryValue = null;
        if ( this.summaryValue != null )
            summaryValue    = this.summaryValue;

        // Only the group level and the start and end values are filled in. The remaining fields
        // are zero or empty.
        ValueGridGroupInfo groupInfo = new ValueGridGroupInfo( getGroupSubtotalInfo().getGroupLevel(), 0, "", "", "", fieldCondition, currentValue );
        row.addGroupValue( groupInfo, summaryValue, (index++), false );

        return index;
    }

    /**
     * Child values are applied to this node before its summaries are attached. A null subtotaller
     * applies the children only.
     */
    void attachToSubtotaller( AbstractTotallerNode subtotaller ) throws TotallerException
    {
        CrossTabGroupNode childLevel = (CrossTabGroupNode)this.getChildLevel();

        //apply cell summaries to row summaries
        if ( childLevel != null )
            childLevel.applyValues( this );

        //attach cell summaries to group subtotals
        if ( subtotaller != null )
            getSummaryManager().attachSummaries( subtotaller, this );
    }

    /**
     * Child cells are placed before this node's own cell. This test compares the level minus one
     * with the row count, unlike countRecords.
     */
    void accumulatePosition( CrossTabValueGrid grid, CrossTabRowCollection rows, MutableInteger rowIndex, MutableInteger fieldIndex ) throws TotallerException
    {
        CrossTabGroupNode childLevel = (CrossTabGroupNode)this.getChildLevel();
        if ( childLevel != null )
            childLevel.writeGroupCells( grid, rows, rowIndex, fieldIndex );

        grid.setCell( rowIndex.value, fieldIndex.value, this );

        // Row levels advance the row index and column levels advance the field index.
        if ( getLevel() - 1 < getCrossTabInfo().getCrossTab().getNumRows() )
            rowIndex.value++;
        else
            fieldIndex.value++;
    }

    // Intentionally empty for this class of subtotaller.

    @Override
    public void setRecordNumber( MutableInteger recordNumber , GroupListener groupOrder )
    {
    }

    @Override
    public void computeIndex( MutableInteger rowIndex, MutableInteger fieldIndex )
    {
    }

    CrystalValue getSummaryValue()
    {
        return this.summaryValue;
    }

    @Override
    public String toString()
    {
        return "CrossTabGroupSubtotaller: " + this.getStartValue() + ", " + getEndValue();
    }
}
