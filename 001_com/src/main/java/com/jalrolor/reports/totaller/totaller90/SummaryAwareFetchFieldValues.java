package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;

/**
 * Fetches field values relative to a value grid cell, resolving summary and
 * group name fields from the grid.
 */
class SummaryAwareFetchFieldValues extends ValueGridFetchFieldValues
{
    /**
     * Creates the fetcher.
     * 
     * @param grid the ValueGrid used to supply summary values
     * @param rowIndex if applicable, the row number to satisfy the field value request (if row-based)
     * @param columnIndex if applicable, the column number to satisfy the field value request (if column based)
     */
    SummaryAwareFetchFieldValues( CrossTabGrid grid, int rowIndex, int columnIndex )
    {
        super( grid, rowIndex, columnIndex );
    }

    @Override
    public CrystalValue fetchFieldValue( FieldDefinition fieldDef ) throws FieldFetchException
    {
        CrystalValue value = null;

        // Summary and group name fields are resolved against the grid. Every other field type
        // falls through to the base fetcher.
        if ( fieldDef instanceof SummaryFieldDefinition )
        {
            value = summaryValue( fieldDef );
        }
        else if ( fieldDef instanceof GroupNameFieldDefinition )
        {
            value = groupNameValue( fieldDef );
        }
        else
        {
            value = super.fetchFieldValue( fieldDef );
        }

        return value;
    }

    private CrystalValue summaryValue( FieldDefinition fieldDef ) throws FieldFetchException
    {
        CrystalValue value = null;
        // A summary tied to a cross-tab object is read from the grid cell at the current indices,
        // where -1 marks an index that does not apply. The assert requires at least one of the two
        // indices to be set.
        if ( ( (SummaryFieldDefinition)fieldDef ).getCrossTabObject() != null )
        {
            // a cross-tab summary needs a row or a column index
            CrystalAssert.assertTrue( ( rowIndex != -1 || colIndex != -1 ) );

            value = grid.getFieldValue( fieldDef, rowIndex, colIndex );
        }
        else
        {
            // not a cross-tab summary - use the value fetcher
            value = grid.getFieldFetcher().fetchFieldValue( fieldDef );
        }
        return value;
    }

    private CrystalValue groupNameValue( FieldDefinition fieldDef ) throws FieldFetchException
    {
        CrystalValue value = null;
        GroupNameFieldDefinition groupNameFieldDef = (GroupNameFieldDefinition)fieldDef;
        // Masking keeps the low eight bits, so the group number is read as unsigned, 0 to 255. For
        // example, -1 becomes 255.
        int groupNNumberZeroIndexed = groupNameFieldDef.getGroupNum() & 0xFF;

        // group type 2 is a row group, 1 a column group
        if ( groupNameFieldDef.getGroupType().getValue() == 2 )
        {
            final ValueGridRow row = (ValueGridRow)grid.getGroupByIndex( rowIndex, false );
            value = findGroupValue( row, groupNNumberZeroIndexed );
        }
        else if ( groupNameFieldDef.getGroupType().getValue() == 1 )
        {
            CrossTabValueGroup column = (CrossTabValueGroup)grid.getGroup( colIndex, false );
            value = findGroupValue( column, groupNNumberZeroIndexed );
        }
        else
        {
            // Any other group type is answered by the grid's field value source.
            value = grid.getFieldFetcher().fetchFieldValue( fieldDef );
        }
        return value;
    }

    private CrystalValue findGroupValue( ValueGridGroup rowOrCol, int indexToTest ) throws FieldFetchException
    {
        CrystalValue value;
        // walk up the parents to the requested group level
        while ( rowOrCol != null && rowOrCol.getOrder() != indexToTest + 1 )
        {
            rowOrCol = (ValueGridGroup)rowOrCol.getParent();
        }
        if ( rowOrCol != null )
        {
            value = grid.getGroupValue( rowOrCol );
        }
        else
        {
            // no group at the requested level
            value = null;
        }
        return value;
    }
}
