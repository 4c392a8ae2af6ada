package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.INumericFormat;

/**
 * A field that contains a numeric value.
 * 
 *
 */
public interface IRCMNumericField extends IRCMFieldObject
{

    /**
     * The formatting used to display the numeric. Note that the a null return
     * from {@code INumericFormat.getFormatString()} doesn't mean that the
     * format string hasn't been specified, it just means that the default
     * format string is being used.
     */
    INumericFormat numericProperties();

    /**
     * The value as a double whatever the numeric subtype; reading it may throw CrystalException.
     */
    double getValue()
        throws CrystalException;

}
