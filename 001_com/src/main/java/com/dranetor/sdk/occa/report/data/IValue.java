package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * Defines a value that is usually compared to a field in a select expression.
 * <br> <!-- header end -->
 */
public interface IValue extends IClone
{

    // methods

    /**
     * Returns the value text.
     */
    public String computeText();

    /**
     * Returns the text of the value for display.
     */
    public String displayText(java.util.Locale thisLocale);
}
