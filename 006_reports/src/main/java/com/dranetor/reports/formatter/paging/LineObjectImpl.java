package com.dranetor.reports.formatter.paging;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedLineObject;
import com.dranetor.reports.reportdefinition.LineObject;

/**
 * Wraps an inline LineObject for ReportSection.getObjectWrapper. It adds nothing to
 * FormattedLineObject, and the constructor can throw FormatException.
 */
class LineObjectImpl extends FormattedLineObject
{
    /**
     * @param line the line object being drawn
     * @param size the size of the object
     * @throws FormatException
     */
    LineObjectImpl(LineObject line, TwipSize size) throws FormatException
    {
        super(line, size);
    }
}
