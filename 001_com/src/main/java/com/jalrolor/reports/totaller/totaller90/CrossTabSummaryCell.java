/*
 * Crosstab grid cell that registers itself with the grid's summary manager and hands it the
 * storing, merging, evaluating, reading, comparing and fetching of its summaries. Each cell picks
 * its subtotal info from its row order and column group, and falls back to the grid's crosstab
 * subtotal info when none was set. Default cells skip the manager: validate and writeSummaries
 * return at once, fetchValue yields a typed zero or null, and computeSummaryValue returns its
 * input. compareSortKeys orders cells by a list of summary fields, each with its own direction.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.IntegerPairArray;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.reportdefinition.CrossTabGroupCondition;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.reportdefinition.IGroupOptions;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.totaller.IStoreSummaryValue;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.summaries.ISummaryLookup;
import com.jalrolor.reports.totaller.summaries.SummaryManager;
import com.jalrolor.reports.totaller.totallerinfo.CrossTabSubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.SubtotalInfo;

// Crosstab grid cell that holds summary values.
class CrossTabSummaryCell extends ValueGridCell implements ISummaryLookup
{
    /**
     * Defaults to 0. It is set only through setLevel() or copyFrom().
     */
    private int index2 = 0;

    /**
     * Subtotal info for this cell's row or column level; while it is null, getSubtotalInfo returns
     * the grid's crosstab info instead.
     */
    private SubtotalInfo subtotalInfo = null;

    public CrossTabSummaryCell( ValueGridRow row, int offset )
	{
        this( row, offset, false );
    }

    /**
     * With a null row the cell gets no subtotal info and is not added to the summary manager,
     * since both need the grid reached through the row. When requested, subtotal info is set
     * before the cell is added.
     */
    public CrossTabSummaryCell( ValueGridRow row, int offset, boolean trySetSubtotalInfo )
    {
        super( row, offset );
        if ( row != null )
        {
        	if ( trySetSubtotalInfo )
        		this.setSubtotalInfo( row, offset );

            this.getSummaryManager().addSummary( this );
        }
    }
    private void setSubtotalInfo( ValueGridRow row, int offset )
    {
        // Pick the subtotal info for the row or column level of this cell.
        int rowIndex = row.getOrder() - 1;

        CrossTabGrid table = getCrossTabGrid();
        int rowCount = table.getCrossTabObject().getNumRows();
        CrystalAssert.assertTrue( rowIndex < rowCount );
        CrossTabSubtotalInfo crossTabInfo = table.getSubtotalInfo();
        // A non-negative index is a row-group level. The innermost row level (rowCount - 1) adds
        // the column group's index. For example, with 2 row groups and a column group index of 1,
        // rowIndex 1 becomes 2.
        if ( rowIndex >= 0 )
        {
            if ( rowIndex == rowCount - 1 )
                rowIndex = ((CrossTabValueGroup)table.getGroup( offset, false )).getGroupIndex() + rowIndex;
            this.subtotalInfo = crossTabInfo.getCrossTabInfo().getGroupSubtotal( rowIndex );
        }
        else
        {
            // A row order of 0 or less picks a column level instead: the column group index minus
            // one, shifted past the row levels. With 2 row groups, column group index 2 gives info
            // 1 + 2 = 3, and column group index 0 gives the whole crosstab info.
            int columnIndex = ((CrossTabValueGroup)table.getGroup( offset, false )).getGroupIndex() - 1;
            if ( columnIndex < 0 )
                this.subtotalInfo = crossTabInfo;
            else
            {
                columnIndex += table.getCrossTabObject().getNumRows();
                this.subtotalInfo = crossTabInfo.getCrossTabInfo().getGroupSubtotal( columnIndex );
            }
        }
    }

    public int getLevel()
    {
        return this.index2;
    }
    public void setLevel( int offset )
    {
        this.index2 = offset;
    }

    public SubtotalInfo getSubtotalInfo()
    {
        if ( subtotalInfo == null )
            // Fall back to the grid's crosstab subtotal info.
            return getCrossTabGrid().getSubtotalInfo();
        else
            return subtotalInfo;
    }

    CrossTabGrid getCrossTabGrid()
    {
        return (CrossTabGrid)getRow().getFieldValues();
    }

    private SummaryManager getSummaryManager()
    {
        return getCrossTabGrid().getSummaryManager();
    }

    void updateSummaries() throws TotallerException
    {
        getSummaryManager().storeSummary( (ISummaryLookup) this, (IStoreSummaryValue) null );
    }

    /**
     * Only the subtotal info and the level are copied; this cell's summary values are not touched
     * here.
     */
    void copyFrom( ISummaryLookup prototype )
    {
        this.subtotalInfo = prototype.getSubtotalInfo();
        this.setLevel( prototype.getLevel() );
    }

    @Override
    void attachTo( ValueGridCell child ) throws TotallerException
    {
        if ( child != null )
        {
            CrossTabSummaryCell crossTabCell = (CrossTabSummaryCell)child;

            SubtotalInfo i = this.getSubtotalInfo();
            SubtotalInfo j = crossTabCell.getSubtotalInfo();
            if ( i == j )
                getSummaryManager().mergeSummary( this, crossTabCell );
            else
                getSummaryManager().moveSummary( this, crossTabCell );
        }
    }

    @Override
    void validate() throws TotallerException
    {
        if ( isDefaultCell() )
            return;
        getSummaryManager().evaluate( this );
    }

    double computeSummaryValue( int maxIndex, int minIndex, double value ) throws TotallerException
    {
        // Default cells return value unchanged; other cells let the manager compute the result
        // from the two indexes and value.
        return isDefaultCell() ? value : getSummaryManager().getDoubleValue( this, maxIndex, minIndex, value );
    }


    void writeSummaries( LEBufferedRandomAccessFile data ) throws TotallerException
    {
        if ( isDefaultCell() )
            return;// nothing to write

        // Passes the file to the summary manager's readSummary for this cell. Default cells return
        // before the file is touched.
        getSummaryManager().readSummary( this, data );
    }

    private int compareSummary( CrossTabSummaryCell rhs, SummaryFieldDefinition sf ) throws TotallerException
    {
        return getSummaryManager().compareField( this, rhs, sf );
    }

    /**
     * Goes through the (field index, order) pairs in turn and returns the first non-zero result,
     * with order 1 flipping its sign. For example, with pairs (4,0) and (7,1), if field 4 ties and
     * field 7 compares as 2, the result is -2. A tie on every field gives 0.
     */
    int compareSortKeys( CrossTabSummaryCell cell, IntegerPairArray sortInfo ) throws TotallerException
    {
        GridObject grid = getCrossTabGrid().getGridObject();
        int count = sortInfo.size();
        for ( int i = 0; i < count; ++i )
        {
            int order = sortInfo.getSecond( i );
        	SummaryFieldDefinition sd = (SummaryFieldDefinition)grid.getFieldDefinition( sortInfo.getFirst( i ) );
            CrystalAssert.assertTrue( sd != null );
        	int result = compareSummary( cell, sd );
            // An order of 1 reverses the comparison.
            if ( order == 1)
                result = -result;
            if ( result != 0 )
                return result;
        }
        return 0;
    }

    @Override protected CrystalValue fetchValue( FieldDefinition qDef ) throws TotallerException
    {
        CrystalAssert.assertTrue( qDef.isSummaryField() );

        // A default cell has no stored summaries. Numeric fields get a zero, CurrencyValue.zero
        // for value-type code 7 and NumberValue.zero otherwise, and non-numeric fields get null.
        if ( isDefaultCell() )
        {
            if ( qDef.isNumericType() )
                return (qDef.getValueType().getCode() == 7) ? CurrencyValue.zero: NumberValue.zero;
            else
                return null;
        }
        else
        {
        	return getSummaryManager().getSummaryValue( this, (SummaryFieldDefinition)qDef );
        }
    }

    /**
     * Unlike fetchValue, a default cell yields null here even for numeric fields.
     */
    @Override CrystalValue getSummaryValue( SummaryFieldDefinition sf ) throws TotallerException
    {
        return isDefaultCell() ? null : getSummaryManager().getSummaryValue( this, sf );
    }

    /**
     * Both option lookups take the group condition of the grid group found for this cell's row or
     * column, and the cast requires it to be a CrossTabGroupCondition.
     */
    IGroupOptions getRowGroupOptions()
    {
        CrossTabObject xtab = getCrossTabGrid().getCrossTabObject();
        return ((CrossTabGroupCondition)this.getRow().getGridGroup( xtab ).getCondition()).getGroupOptions();
    }
    IGroupOptions getColumnGroupOptions()
    {
        CrossTabObject xtab = getCrossTabGrid().getCrossTabObject();
        return ((CrossTabGroupCondition)this.getColumn().getGridGroup( xtab ).getCondition()).getGroupOptions();
    }
}
