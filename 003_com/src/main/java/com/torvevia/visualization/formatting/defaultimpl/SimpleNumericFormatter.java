package com.torvevia.visualization.formatting.defaultimpl;

import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;
import com.torvevia.visualization.formatting.INumericFormatter;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Default implementation of 
 * {@link com.torvevia.visualization.formatting#INumericFormatter}.
 * This implementation uses java.text.NumberFormat of jdk.
 *  
 */
public class SimpleNumericFormatter implements INumericFormatter
{

    private final NumberFormat         numberFormat_;

    private final SimpleFormatSettings settings_;

    private final SimpleNumericFormatPattern	pattern_;

    /**
     * Reused across calls, so an instance is not safe for concurrent use and out() only reflects
     * the latest format call.
     */
    private StringBuffer               stringBuffer_;

    /**
     * Default constructor.
     * 
     * @param settings
     * @param pattern
     *            a pattern to be applied to the {@link NumberFormat}, can be null
     */
    public SimpleNumericFormatter (SimpleFormatSettings settings, SimpleNumericFormatPattern pattern)
    {
        pattern_ = pattern;
        settings_ = settings;

        stringBuffer_ = new StringBuffer ();

        // The locale decides grouping and decimal separators before any pattern is applied on top.
        numberFormat_ = NumberFormat.getInstance (settings_.getLocale ());
        // A pattern can only be applied through DecimalFormat; with no pattern the locale's
        // default format is kept whatever its class.
        if (numberFormat_ instanceof DecimalFormat && pattern_ != null)
        {
            ((DecimalFormat) numberFormat_).applyPattern (pattern_.getPattern ());
        }
        else
        {
            if (pattern_ != null)
            {
                // not a simple decimalFormat but pattern defined => error
                throw new VisualizationRuntimeException ("VIZ_00032_ERR_NO_AVAILABLE_DECIMAL");
            }
            // else no number format being used: pattern_ == null: default format (without pattern) is used
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvevia.visualization.formatting.INumericFormatter#format(double)
     */
    public boolean format (double value)
    {
        // change of text
        stringBuffer_.setLength (0);
        // The buffer is cleared first so out() returns just this value, not a concatenation of
        // earlier results.
        stringBuffer_.append (numberFormat_.format (value));
        // Always true; failures surface as exceptions instead.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvevia.visualization.formatting.INumericFormatter#format(long)
     */
    public boolean format (long value)
    {
        // change of text
        stringBuffer_.setLength (0);
        stringBuffer_.append (numberFormat_.format (value));
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvevia.visualization.formatting.INumericFormatter#out()
     */
    public  String out ()
    {
        return stringBuffer_.toString ();
    }
}
