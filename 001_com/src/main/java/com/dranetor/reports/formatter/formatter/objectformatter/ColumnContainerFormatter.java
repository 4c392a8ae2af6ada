/*
 * Accepts only some data positions for a row of formatted columns, and marks each result as
 * underlaid when the container collects multiple hits. Every position rule from the base class
 * still applies, and this class adds its own refusals after it.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.DataPosition;

class ColumnContainerFormatter extends FormattedRowFormatter
{
    
    public ColumnContainerFormatter(
        IObjectFormatter objectFormatter,
        ObjectFormattingOptions objectFormattingOptions,
        int numberOfColumns, 
        int columnSpacing, 
        RepeatingState rowPageBreakState) 
    {
        super(objectFormatter, objectFormattingOptions, numberOfColumns, columnSpacing, rowPageBreakState);
    }

    @Override
    protected boolean isPositionAllowed (DataPosition dataPosition)
    {
        // The base class rules run first, so this override can only narrow the set of accepted
        // positions.
        if (!super.isPositionAllowed (dataPosition))
            return false;

        // Repeated and continued positions, and the report sections, are refused. Such positions are
        // asserted never to be headers.
        if (dataPosition.isRepeated() || dataPosition.isContinued () || dataPosition.getSectionCode().isReportArea())
        {
            CrystalAssert.ASSERT(!dataPosition.getSectionCode().isHeader(), "Failed Assert: !dataPosition.getSectionCode().getIsHeader ()");
            return false;
        }
        
        return true;
    }
    
    @Override
    protected void copyResultState (ObjectFormattingResults resultState)
    {
        super.copyResultState (resultState);
        // Set after the base copy, so the container's multiple-hits setting decides this flag
        // whatever the base class left in it.
        resultState.isUnderlayed = container.collectsMultipleHits();
    }

}
