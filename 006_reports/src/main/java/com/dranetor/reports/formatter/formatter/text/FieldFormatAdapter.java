/*
 * Wraps a field's FieldProperties as an IFCMFieldFormat that hands out one format adapter for each
 * value kind: numeric, currency, boolean, date, time, date-time and string. Each getter builds a
 * new adapter around the matching sub-properties, so callers get a fresh object on every call and
 * nothing is cached.
 */
package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.formattedcontentmodel.IFCMBooleanFormat;
import com.dranetor.reports.formattedcontentmodel.IFCMDateFormat;
import com.dranetor.reports.formattedcontentmodel.IFCMDateTimeFormat;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldFormat;
import com.dranetor.reports.formattedcontentmodel.IFCMNumericFormat;
import com.dranetor.reports.formattedcontentmodel.IFCMStringFormat;
import com.dranetor.reports.formattedcontentmodel.IFCMTimeFormat;
import com.dranetor.reports.reportdefinition.FieldProperties;

public class FieldFormatAdapter implements IFCMFieldFormat
{
    final FieldProperties definition;

    public FieldFormatAdapter(FieldProperties definition)
    {
        this.definition = definition;
    }

    /**
     * Mirrors the definition's system default formatting flag.
     */
    public boolean isDefault()
    {
        return definition.getSystemDefaultFormatting();
    }

    public IFCMNumericFormat getNumericFormat()
    {
        return new NumericFormatAdapter(definition.getNumericProperties());
    }

    /**
     * Currency uses NumericFormatAdapter, because it shares the numeric format interface; only the
     * source properties differ.
     */
    public IFCMNumericFormat getCurrencyFormat()
    {
        return new NumericFormatAdapter(definition.getCurrencyFieldProperties());
    }

    public IFCMBooleanFormat getBooleanFormat()
    {
        return new BooleanFormatAdapter(definition.getBooleanProperties());
    }

    public IFCMDateFormat getDateFormat()
    {
        return new DateFormatAdapter(definition.getDateProperties());
    }

    public IFCMTimeFormat getTimeFormat()
    {
        return new TimeFormatAdapter(definition.getTimeProperties());
    }

    public IFCMDateTimeFormat getDateTimeFormat()
    {
        return new DateTimeFormatAdapter(definition.getDateTimeProperties());
    }

    public IFCMStringFormat getStringFormat()
    {
        return new StringFormatAdapter(definition.getStringProperties());
    }
}
