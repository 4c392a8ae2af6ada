/*
 * Section formatter that, on top of the base eligibility test, turns away positions on the first
 * or last row; breaks need no handling.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.dataengine.PageKey;
import com.dranetor.reports.formatter.formatter.FormatterException;

/**
 * Formatter that rejects first and last rows.
 */
class PrintableFormatter extends BaseSectionFormatter
{
    /**
     * Creates a new instance.
     */
    public PrintableFormatter(ObjectFormatterContext sectionFormatterContext, FormatContext s, int startIndex)
    {
        super(sectionFormatterContext, s, startIndex);
    }

    protected boolean isEligible(PageKey dataPosition)
            throws FormatterException
    {
        if (!super.isEligible(dataPosition))
        {
            return false; // base has already decided
        }
        // Such boundary rows are refused, and the assertion states that they are expected to carry
        // no header position field.
        if (dataPosition.isLastRow() || dataPosition.isFirstRow())
        {
            com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(!dataPosition.getPositionField().isHeader(),
                    "Failed Assert: !dataPosition.getSectionCode().getIsHeader ()");
            return false;
        }
        return true;
    }

    /**
     * Left empty: no state in this class depends on breaks.
     */
    protected void onBreak(boolean value)
    {
        // nothing to do
    }
}
