/*
 * Resolves field references for one crosstab cell given by its column and row. Summary fields tied
 * to a crosstab object, and group-name fields on the row or column axis, are answered from the
 * CrosstabGrid. Every other field goes to the grid's base resolver or to the FieldResolver
 * superclass.
 */
package com.dranetor.reports.totaller.summary2;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;

class ReferenceResolver extends FieldResolver
{
    ReferenceResolver(CrosstabGrid grid, int column, int row)
    {
        super(grid, column, row);
    }

    public Value resolve(FieldDefinition2 field) throws ChangeException
    {
        if (field instanceof SummaryFieldDefinition)
        {
            return resolveSummary(field);
        }
        else if (field instanceof GroupNameFieldDefinition)
        {
            return resolveGroup(field);
        }

        return super.resolve(field);
    }

    private Value resolveSummary(FieldDefinition2 field) throws ChangeException
    {
        Value overrideProxy = null;
        SummaryFieldDefinition summary = (SummaryFieldDefinition) field;

        // A summary bound to a crosstab object needs a cell location, so at least one of the row
        // and column indexes must be set. Other summaries resolve through the base resolver.
        if (null != summary.getCrossTabObject())
        {
            CrystalAssert.check((rowIndex != -1) || (columnIndex != -1));
            overrideProxy = grid.getSummaryValue(field, rowIndex, columnIndex);
        }
        else
        {
            overrideProxy = grid.getBaseResolver().resolve(field);
        }

        return overrideProxy;
    }

    private Value resolveGroup(FieldDefinition2 field) throws ChangeException
    {
        GroupNameFieldDefinition group = (GroupNameFieldDefinition) field;
        // Only the low eight bits of the group number count, so 0x105 is treated as 5.
        int wantedValue = group.getGroupNumber() & 0xFF;

        // Axis value 2 selects the row level chain and value 1 the column level chain; any other
        // axis falls back to the base resolver.
        if (group.getAxis().getValue() == 2)
        {
            // grab the row level we want...
            return findLevel((RowLevel) grid.getRowLevel(rowIndex, false), wantedValue);
        }
        else if (group.getAxis().getValue() == 1)
        {
            // grab the column level we want...
            return findLevel((ColumnLevel) grid.getColumnLevel(columnIndex, false), wantedValue);
        }

        return grid.getBaseResolver().resolve(field);
    }

    /**
     * Walks from the cell's level up through its parents until the level equals the wanted group
     * number plus one, so group number 0 matches level 1. Returns null when no ancestor matches.
     */
    private Value findLevel(LevelNode levelNode, int wantedValue) throws ChangeException
    {
        // Search back to see if we can locate the correct level
        while ((levelNode != null) && (levelNode.getLevel() != (wantedValue + 1)))
        {
            levelNode = (LevelNode) levelNode.getParent();
        }

        if (levelNode == null)
        {
            return null;
        }

        return grid.getLevelValue(levelNode);
    }
}
