package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.GridHeader;
import com.dranetor.reports.reportdefinition.GridSection;

/**
 * A grid node whose style is taken from the row header of its level.
 */
class SectionNode extends GroupNodeBase
{    
    SectionNode(int column, int row, Value v1, Value v2, Value v3)
    {
    	super(column, row, v1, v2, v3);
    }

    public GridHeader getStyle(GridSection vstyle)
    	{
        return vstyle.getRow(getColumn());
    	}

    /**
     * Always true here; GroupNodeBase returns false, and FieldEntryList overrides isRight instead.
     */
    public boolean isBottom()
    {
        return true;
    }

}
