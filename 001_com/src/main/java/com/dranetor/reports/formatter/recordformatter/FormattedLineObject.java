package com.dranetor.reports.formatter.recordformatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.reportdefinition.LineObject;

/**
 * Wrapper for formatted line
 */
class FormattedLineObject
    extends
        com.dranetor.reports.formatter.formatter.objectformatter.FormattedLineObject
{

    /**
     * Creates a formatted line object.
     * @param lineObject the line object
     * @param pixelSize the size
     */
    FormattedLineObject(LineObject lineObject, TwipSize pixelSize)
    {
        // Package-visible constructor so this package can create formatted lines; the class reuses
        // its superclass's simple name.
        super(lineObject, pixelSize);
    }

}
