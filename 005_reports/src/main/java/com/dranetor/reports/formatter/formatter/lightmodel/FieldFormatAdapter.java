/*
 * Adapts a FieldProperties definition to IFCMFieldFormat by handing each kind of format (numeric,
 * currency, boolean, date, time, date-time and string) to its own adapter. Each of those adapters
 * wraps the object from one FieldProperties accessor. Every format getter builds a fresh adapter
 * on each call, so two calls never return the same instance. Only useSystemDefaultFormatting reads
 * a value directly.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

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

    final FieldProperties fieldDefinition;

    public FieldFormatAdapter(FieldProperties fieldDefinition)
    {
            this.fieldDefinition = fieldDefinition;
    }

    public boolean useSystemDefaultFormatting()
    {
        return fieldDefinition.isSystemDefaultFormatting();
    }

    /**
     * Each getter ties one format to one accessor: numeric reads getBorder, currency reads
     * getShadow, and so on below, so changing one pairing affects only that format.
     */
    public IFCMNumericFormat getNumericFormat()
    {
        return new NumericFormatAdapter(fieldDefinition.getBorder());
    }

    public IFCMNumericFormat getCurrencyFormat()
    {
        return new NumericFormatAdapter(fieldDefinition.getShadow());
    }

    public IFCMBooleanFormat getBooleanFormat()
    {
        return new BooleanFormat(fieldDefinition.getTextFormat());
    }

    public IFCMDateFormat getDateFormat()
    {
        return new DateFormatAdapter(fieldDefinition.getHyperlink());
    }

    public IFCMTimeFormat getTimeFormat()
    {
        return new TimeFormatAdapter(fieldDefinition.getParagraph());
    }

    public IFCMDateTimeFormat getDateTimeFormat()
    {
        return new DateTimeFormatAdapter(fieldDefinition.getFieldFormat());
    }

    public IFCMStringFormat getStringFormat()
    {
        return new StringFormat(fieldDefinition.getNumberFormat());
    }
}
