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

    /**
     * Summary fields are searched before formats, and the first name match wins. inFirstList says
     * which list index points into. Null entries are skipped. If nothing matches, index stays 0
     * and inFirstList stays false.
     */
    NamedObjectLookup(com.jalrolor.reports.reportdefinition.GridObjectDefinition EL, String label, String reference)
    {
        super(EL);
        this.label = label;
        this.targetName = reference;
        int summaryFieldCount = this.grid.getSummaryFieldCount();
        for(int i = 0 ; i < summaryFieldCount ; i++)
        {
            if (this.grid.getSummaryField(i) == null)
            {
                continue;
            }
            if (this.targetName.equals(this.grid.getSummaryField(i).getName()))
            {
                this.index = i;
                this.inFirstList = true;
                return;
            }
        }
        int formatCount = this.grid.getFormatCount();
        for(int i = 0 ; i < formatCount ; i++)
        {
            if (this.grid.getFormat(i) == null)
            {
                continue;
            }
            if (this.targetName.equals(this.grid.getFormat(i).getName()))
            {
                this.index = i;
                this.inFirstList = false;
                return;
            }
        }
    }

    protected boolean validate(HighlightingItem item, ValueType vt, ZoneKind zone, int id)
    {
        CrystalAssert.check(false);
        return true;
    }
}
