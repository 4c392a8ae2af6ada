/*
 * Formats a value as display text by creating a ValueFormatter from the given type, settings,
 * locale and flag, and returning its full string.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.reportdefinition.FormatSettings;
import com.dranetor.reports.reportdefinition.ValueFormatter;

import java.util.Locale;

public final class ValueStringFormatter {

    /**
     * Each call builds a new formatter, so nothing is kept between calls.
     */
    public static String formatValue(Value formulaValueHolder, ValueType valueType, FormatSettings formatSettings, Locale locale, boolean z) throws FormatException {
        return ValueFormatter.create(formulaValueHolder, valueType, formatSettings, locale, z).buildFullString();
    }
}
