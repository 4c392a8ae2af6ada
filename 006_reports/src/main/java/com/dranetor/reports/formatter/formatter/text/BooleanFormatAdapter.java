package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.formatting.OutputTypeEnum;
import com.dranetor.reports.formattedcontentmodel.IFCMBooleanFormat;
import com.jalrolor.reports.reportdefinition.BooleanFieldProperties;

/**
 * Read-through view: the output type is taken from the field properties at each call, not cached.
 */
public class BooleanFormatAdapter implements IFCMBooleanFormat
{

    final BooleanFieldProperties reportFormat;

    public BooleanFormatAdapter(BooleanFieldProperties outputtypefieldproperties)
    {
        reportFormat = outputtypefieldproperties;
    }

    public OutputTypeEnum getOutputType()
    {
        return reportFormat.getOutputType();
    }
}
