/*
 * Composite formatter that places each child at the offset its grid field reports for the child's
 * value; the size passed up is base size times slot count.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.reportdefinition.FieldInsertFactory;
import com.dranetor.reports.reportdefinition.ReportObjectBase;

public class FormattedFieldGrid extends CompositeFormatter
{

    private final ReportObjectBase gridField;

    FormattedFieldGrid(ReportObjectBase reportobjectbase)
    {
        super(null, null, reportobjectbase.getBaseSize() * reportobjectbase.getSlotCount());
        gridField = reportobjectbase;
    }

    protected TwipPoint getDefaultPosition(FormattedObject formattedobject)
    {
        // A child's value must be a FieldInsertFactory, or the cast fails.
        return gridField.getOffsetFor((FieldInsertFactory)formattedobject.getValue());
    }

    public String getName()
    {
        return "FormattedFieldGrid";
    }

    public String getDescription()
    {
        return "";
    }

    public Object getValue()
    {
        return null;
    }

    public String toString()
    {
        return "Formatted Field Grid";
    }
}
