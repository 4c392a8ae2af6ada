package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FormattedFieldValue;

import java.util.Locale;

/*
 *************************************************************************
 * The TestHelper class gives access to various objects that are not
 * normally accessible for development and testing purposes.
 *************************************************************************
 */
public final class TestHelper
{
    /**
     * Formats one value with the given field properties and locale, and returns only the text of
     * the result. Anything else the formatting produces is discarded.
     */
    public static String formatValue(CrystalValue value, ValueType type,
                                     FieldProperties fp, Locale locale, boolean useGraphics)
    {
        return FormattedFieldValue.create(value, type, fp, locale, useGraphics).getText();
    }
}
