/*
 * Adapts report-definition boolean field properties to IFCMBooleanFormat, forwarding the output
 * type.
 */
package com.dranetor.reports.formatter.formatter.text;

import com.priterio.sdk.enums.BooleanOutputType;
import com.dranetor.reports.formattedcontentmodel.IFCMBooleanFormat;
import com.dranetor.reports.reportdefinition.BooleanFieldProperties;

public class BooleanFormatAdapter implements IFCMBooleanFormat
{

    final BooleanFieldProperties reportFormat;

    public BooleanFormatAdapter(BooleanFieldProperties outputtypefieldproperties)
    {
        reportFormat = outputtypefieldproperties;
    }

    /**
     * No value is copied; each call asks the stored properties object.
     */
    public BooleanOutputType getOutputType()
    {
        return reportFormat.getOutputType();
    }
}
