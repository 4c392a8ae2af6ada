package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.formatting.OutputTypeEnum;
import com.dranetor.reports.formattedcontentmodel.IFCMBooleanFormat;
import com.dranetor.reports.reportdefinition.OutputTypeFieldProperties;

/**
 * Read-through view: the output type is taken from the field properties at each call, not cached.
 */
public class BooleanFormatAdapter implements IFCMBooleanFormat
{

    final OutputTypeFieldProperties reportFormat;

    public BooleanFormatAdapter(OutputTypeFieldProperties outputtypefieldproperties)
    {
        reportFormat = outputtypefieldproperties;
    }

    public OutputTypeEnum getOutputType()
    {
        return reportFormat.getOutputType();
    }
}
