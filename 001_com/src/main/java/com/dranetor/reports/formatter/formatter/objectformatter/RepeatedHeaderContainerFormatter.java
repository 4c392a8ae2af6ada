/*
 * Columned formatter for repeated headers that ends the formatting loop at group and report
 * footers by refusing those positions, and never moves a vertical break back to a repeat start,
 * because isPositionValid returns false.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.DataPosition;

class RepeatedHeaderContainerFormatter extends ColumnedFormatterBase
{
    public RepeatedHeaderContainerFormatter(final IObjectFormatter objectFormatter, final ObjectFormattingOptions objectFormattingOptions, final int n, final RepeatingState repeatingState) {
        super(objectFormatter, objectFormattingOptions, n, repeatingState);
    }
    
    @Override
    protected boolean isPositionAllowed(final DataPosition dataPosition) {
        if (!super.isPositionAllowed(dataPosition)) {
            return false;
        }
        // Footer positions are refused; the assertion checks that no such position carries a
        // header section code.
        if (!dataPosition.isGroupFooter() && !dataPosition.isReportFooter()) {
            return true;
        }
        CrystalAssert.ASSERT(!dataPosition.getSectionCode().isHeader(), "Failed Assert: !dataPosition.getSectionCode().getIsHeader ()");
        return false;
    }
    
    @Override
    protected boolean isPositionValid(final DataPosition dataPosition) {
        return false;
    }
}
