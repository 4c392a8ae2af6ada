/*
 * Keeps one formatter for a field together with the field value it was built for, so it can be
 * reused while that value is unchanged. FieldFormatter creates this only for cacheable fields and
 * sends lookups and stores through it. A lookup before any store returns null.
 */
package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.formatter.formatter.objectformatter.ReportObjectFormatter;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.FieldDefinition2;

class FormatCache
{

    private final ReportObject reportField;
    private final FieldDefinition2 fieldDefinition;
    private Value cachedValue;
    private ReportObjectFormatter formatter;

    FormatCache(ReportObject field)
    {
        super();
        this.cachedValue = null;
        this.formatter = null;
        this.reportField = field;
        fieldDefinition = field.getFieldDefinition();
    }

    public ReportObjectFormatter getCachedFormatter(ChangeContext changeContext)
    {

        // A field without a definition has no value to check, so the last stored formatter is
        // returned as is.
        if (fieldDefinition == null)
            return formatter;

        try
        {
            // The current value must match the cached one. Equal values, or both null, keep the
            // formatter, while null against non-null in either direction is a miss.
            Value fieldValue = changeContext.getValue(fieldDefinition);

            // come back with null value, check for null
            if (cachedValue != null && !cachedValue.equals(fieldValue) || cachedValue == null && cachedValue != fieldValue)
                return null;
        }
        catch (ChangeException changeexception)
        {
            return null;
        }
        return formatter;
    }

    public void cacheFormatter(ChangeContext changeContext, ReportObjectFormatter reportObjectFormatter)
    {
        try
        {
            if (fieldDefinition != null)
                cachedValue = changeContext.getValue(fieldDefinition);
        }
        catch (ChangeException changeexception)
        {
            // After a failed read the formatter is null, so lookups return null until a store
            // succeeds.
            formatter = null;
            return;
        }
        formatter = reportObjectFormatter;
    }

}
