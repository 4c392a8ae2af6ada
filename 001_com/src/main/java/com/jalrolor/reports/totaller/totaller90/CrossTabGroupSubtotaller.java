/*
 * Builds the crosstab layout for one group value, walking from this node down into its child
 * level. createNextLevel links a child CrossTabGroupNode while group levels remain. getSpan,
 * accumulate, applyValues and fillRecords each handle the child level before this node. Row levels
 * (levels below getNumRows) count and write their children as well as themselves, while column
 * levels handle only their own entry. fillRecords shares a mutable row index and field index
 * across the recursive calls, so the order of the walk decides which grid cell each subtotaller
 * fills.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.mutablevalue.MutableInteger;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.totallerinfo.CrossTabGroupSubtotalInfo;

// Subtotaller used for crosstab group totals.
class CrossTabGroupSubtotaller extends GroupSubtotaller
{
    /**
     * Set from the constructor's anyValue; accumulate passes it to the grid row as the row's
     * summary value, and it may be null.
     */
    private CrystalValue summaryValue = null;

    /**
     * value and field become this node's first and second values through the superclass; parent
     * supplies the owner, subtotal info and summary manager.
     */
    CrossTabGroupSubtotaller( GroupTotaller parent, CrystalValue value, CrystalValue field, CrystalValue anyValue )
    {
        super( value, field, parent );
        this.summaryValue = anyValue;
    }

    @Override
    GroupTotaller createNextLevel()
    {
        CrossTabGroupNode childLevel = null;

        // The current group level is used directly as the index of the child's subtotal info. At
        // or past the last group level no child is made, and null is returned.
        int index = this.getGroupLevel();
        if ( index < getCrossTabInfo().getCrossTab().getTotalGroupCount() )
        {
            CrossTabGroupSubtotalInfo info = getCrossTabInfo().getGroupSubtotal( index );
            childLevel = new CrossTabGroupNode( getOwner(), info, this );
        }

        return childLevel;
    }

    /**
     * Counts the grid lines this node takes. On a row level this is the child level's total span
     * plus one for this node; on a column level, or with no child, it is 1. For example, a
     * row-level node whose child spans 3 returns 4.
     */
    int getSpan()
    {
        int count = 0;

        CrossTabGroupNode childLevel = (CrossTabGroupNode)this.getNextLevel();
        if ( childLevel != null )
        {
            // Only row levels include the child records.
            if ( getGroupLevel() < getCrossTabInfo().getCrossTab().getNumRows() )
                count = childLevel.getTotalSpan();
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
     * Writes this node's row at index and returns the next free index. On row levels the child
     * level writes first, so the child rows come before this node's own row.
     */
    int accumulate( CrossTabGrid row, int index )
    {
        if ( getNextLevel() != null )
        {
            // Write the child rows first on row levels.
            if ( getGroupLevel() < getCrossTabInfo().getCrossTab().getNumRows() )
                index = ((CrossTabGroupNode)getNextLevel()).accumulate( row, index );
        }

        // Now add a row/column for this node.
        CrystalValue fieldCondition = null;

        if ( this.getFirstValue() != null )
            fieldCondition      = this.getFirstValue();

        CrystalValue currentValue = null;
        if ( this.getSecondValue() != null )
            currentValue     = this.getSecondValue();

        CrystalValue summaryValue = null;
        if ( this.summaryValue != null )
            summaryValue    = this.summaryValue;

        // Only the level, the condition and the current value are filled in; the other positions
        // get 0 and empty strings.
        ValueGridGroupInfo groupInfo = new ValueGridGroupInfo( getGroupSubtotalInfo().getGroupLevel(), 0, "", "", "", fieldCondition, currentValue );
        // index is post-incremented, so the row goes in at the incoming index and the caller
        // receives index + 1.
        row.setRow( groupInfo, summaryValue, (index++), false );

        return index;
    }

    /**
     * The child level first takes this node as its source. Only after that are the summaries of
     * subtotaller, when one is given, moved onto this node.
     */
    void applyValues( TotallerNode subtotaller ) throws TotallerException
    {
        CrossTabGroupNode childLevel = (CrossTabGroupNode)this.getNextLevel();

        //apply cell summaries to row summaries
        if ( childLevel != null )
            childLevel.applyValues( this );

        //attach cell summaries to group subtotals
        if ( subtotaller != null )
            getSummaryManager().moveSummary( subtotaller, this );
    }

    void fillRecords( CrossTabGrid grid, VoidCountTotaller rows, MutableInteger rowIndex, MutableInteger fieldIndex ) throws TotallerException
    {
        CrossTabGroupNode childLevel = (CrossTabGroupNode)this.getNextLevel();
        if ( childLevel != null )
            childLevel.fillRecords( grid, rows, rowIndex, fieldIndex );

        // Stored at the indexes as they stand after the child has advanced them, so this node's
        // cell follows its child's cells.
        grid.applySummary( rowIndex.value, fieldIndex.value, this );

        // Nodes whose level minus one is below the row count advance the row index, and deeper
        // levels advance the field index. For example, with 2 row groups, levels 1 and 2 move to
        // the next row and level 3 moves to the next field.
        if ( getGroupLevel() - 1 < getCrossTabInfo().getCrossTab().getNumRows() )
            rowIndex.value++;
        else
            fieldIndex.value++;
    }

    // Intentionally empty for this class of subtotaller.

    @Override
    public void processChildren( MutableInteger recordNumber , NodeLevels groupOrder )
    {
    }

    @Override
    public void closeGroup( MutableInteger rowIndex, MutableInteger fieldIndex )
    {
    }

    CrystalValue getSummaryValue()
    {
        return this.summaryValue;
    }

    @Override
    public String toString()
    {
        return "CrossTabGroupSubtotaller: " + this.getFirstValue() + ", " + getSecondValue();
    }
}
