/*
 * Creates numeric formatters, default settings and format patterns for the formatting interfaces,
 * using this package's simple types. A pattern travels as text: getFormatPatternFromSerializedForm
 * turns null or empty text into the shared UNDEFINED_FORMAT and any other text into a
 * SimpleNumericFormatPattern, and getFormatString turns it back. createNumericFormatter expects
 * settings from getDefaultSettings and a pattern from this factory.
 */
package com.torvevia.visualization.formatting.defaultimpl;

import com.torvevia.visualization.common.exceptions.NotImplementedException;
import com.torvevia.visualization.formatting.FormatHelper;
import com.torvevia.visualization.formatting.IDateFormatPattern;
import com.torvevia.visualization.formatting.IDateFormatter;
import com.torvevia.visualization.formatting.IFormatFactory;
import com.torvevia.visualization.formatting.IFormatPattern;
import com.torvevia.visualization.formatting.IFormatSettings;
import com.torvevia.visualization.formatting.INumericFormatPattern;
import com.torvevia.visualization.formatting.INumericFormatter;

import java.util.Locale;

/**
 * Standard implementation of {@link IFormatFactory}. Based on <code>java.text</code> package.
 *  
 */
public class SimpleFormatFactory implements IFormatFactory {

    /* (non-Javadoc)
     * @see com.torvevia.visualization.formatting.IFormatFactory#createDateFormatter(com.torvevia.visualization.formatting.IFormatSettings, com.torvevia.visualization.formatting.IDateFormatPattern)
     */
    public IDateFormatter createDateFormatter(IFormatSettings formatSettings, IDateFormatPattern formatPattern) {
        throw new NotImplementedException();
    }

    /* (non-Javadoc)
     * @see com.torvevia.visualization.formatting.IFormatFactory#createNumericFormatter(com.torvevia.visualization.formatting.IFormatSettings, com.torvevia.visualization.formatting.INumericFormatPattern)
     */
    public INumericFormatter createNumericFormatter(IFormatSettings formatSettings, INumericFormatPattern formatPattern) {
        // Both casts throw ClassCastException unless the arguments are SimpleFormatSettings and
        // SimpleNumericFormatPattern. A null pattern passes the cast and makes the formatter use
        // the locale's default number format. UNDEFINED_FORMAT does not pass the cast, so it must
        // not reach this method.
        return new SimpleNumericFormatter((SimpleFormatSettings) formatSettings, (SimpleNumericFormatPattern)formatPattern);
    }

    public IFormatPattern getFormatPatternFromSerializedForm(String serializedFormatPattern) {
        IFormatPattern format;
        // Null and empty text both give the single shared UNDEFINED_FORMAT instance, which
        // getFormatString recognises by identity. Every other string becomes a numeric pattern;
        // this method never produces a date pattern.
        if (serializedFormatPattern == null || (serializedFormatPattern.equals(""))) {
            format = FormatHelper.UNDEFINED_FORMAT;
        }
        else {
            format = new SimpleNumericFormatPattern(serializedFormatPattern);
        }
        return format;
    }

    public String getFormatString(IFormatSettings formatSettings, IFormatPattern formatPattern)  {
        // Returns an empty string for UNDEFINED_FORMAT; throws ClassCastException for any other
        // pattern not built by this factory; the settings are ignored.
        if (formatPattern == FormatHelper.UNDEFINED_FORMAT) {
            return "";
        }
        return ((SimpleNumericFormatPattern)formatPattern).getPattern();
    }

    /* (non-Javadoc)
     * @see com.torvevia.visualization.formatting.IFormatFactory#getDefaultSettings(java.util.Locale)
     */
    public IFormatSettings getDefaultSettings(Locale locale) {
        // Each call returns a new settings object; SimpleNumericFormatter later reads its locale
        // to choose the NumberFormat.
        return new SimpleFormatSettings(locale);
    }

}
