/*
 * A lookup that, during construction, finds where a name appears as the formula text of a grid row
 * or column. Rows are searched first, then columns, and the first match wins. index holds its
 * position and inFirstList tells whether it was a row. If nothing matches, index keeps its default
 * 0 and inFirstList stays false.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.HighlightingItem;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueType;

class NamedObjectLookup extends ValidationBase
{
    String label;
    String targetName;
    int index;
    boolean inFirstList;

    NamedObjectLookup(com.jalrolor.reports.reportdefinition.GridObjectDefinition EL, String label, String reference)
    {
        super(EL);
        this.label = label;
        this.targetName = reference;
        int summaryFieldCount = this.grid.getRowCount();
        for(int i = 0 ; i < summaryFieldCount ; i++)
        {
            // Empty row slots are skipped instead of compared.
            if (this.grid.getRow(i) == null)
            {
                continue;
            }
            if (this.targetName.equals(this.grid.getRow(i).getFormulaText()))
            {
                this.index = i;
                this.inFirstList = true;
                return;
            }
        }
        int formatCount = this.grid.getColumnCount();
        for(int i = 0 ; i < formatCount ; i++)
        {
            // Empty column slots are skipped the same way.
            if (this.grid.getColumn(i) == null)
            {
                continue;
            }
            if (this.targetName.equals(this.grid.getColumn(i).getFormulaText()))
            {
                this.index = i;
                this.inFirstList = false;
                return;
            }
        }
    }

    /**
     * Fails the assertion if reached, since this lookup does all its work in the constructor.
     */
    protected boolean visitElement(HighlightingItem item, ValueType vt, ZoneKind zone, int id)
    {
        CrystalAssert.check(false);
        return true;
    }
}
