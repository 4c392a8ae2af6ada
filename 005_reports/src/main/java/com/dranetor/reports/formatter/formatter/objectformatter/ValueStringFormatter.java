package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.ValueFormatter;

import java.util.Locale;

/**
 * A utility class for formatting a value into a string, using the supplied format and locale
 */
public final class ValueStringFormatter
{
    /**
     * Formats the value with the given field format and locale; bForResultField is passed straight
     * through to ValueFormatter.
     */
    public static String formatValue(Value value, ValueType valueType, com.dranetor.reports.reportdefinition.FieldFormat format, Locale culture, boolean bForResultField) throws FormatterException
    {
        return ValueFormatter.forValue(value, valueType, format, culture, bForResultField).getFormattedString();
    }
}
