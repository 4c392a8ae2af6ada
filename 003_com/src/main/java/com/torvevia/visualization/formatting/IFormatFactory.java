/*
 * Builds date and numeric formatters from settings plus a pattern, and rebuilds patterns from
 * their stored text.
 */
package com.torvevia.visualization.formatting;

import java.util.Locale;

/**
 * Makes the formatters and format patterns of a formatting implementation.
 */
public interface IFormatFactory {
    IDateFormatter createDateFormatter(IFormatSettings formatSettings, IDateFormatPattern formatPattern);

    INumericFormatter createNumericFormatter(IFormatSettings formatSettings, INumericFormatPattern formatPattern);

    /**
     * Takes the text getSerializedForm returns and gives back a pattern.
     */
    IFormatPattern getFormatPatternFromSerializedForm(String serializedFormatPattern);

    String getFormatString(IFormatSettings formatSettings, IFormatPattern formatPattern);

    IFormatSettings getDefaultSettings(Locale locale);
}
