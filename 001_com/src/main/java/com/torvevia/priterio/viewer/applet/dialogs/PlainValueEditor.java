package com.torvevia.priterio.viewer.applet.dialogs;

import com.torvevia.priterio.viewer.core.EMParameterValue;

/** 
 * A single-part numeric value editor.  It uses the upper and lower limits
 * to check its text field for validity.
 */
class PlainValueEditor extends CustomValueEditor implements ValueEditor
{
    /** The lower parameter value range limit;
     * ignored if hasLowerBound is false.
     */
    private double lowerBound;
    /** true if the lower value bound is present */
    private boolean hasLowerBound;
    
    /** The upper parameter value range limit;
     * ignored if hasUpperBound is false.
     */
    private double upperBound;
    /** true if the upper value bound is present */
    private boolean hasUpperBound;
    
    /**
     * Create a new value editor whose input is checked against the bounds
     * given by value.
     * @param value The value whose input forms give the lower and upper bounds; may be null.
     */
    public PlainValueEditor (EMParameterValue value, boolean allowNull)
    {
        super(false, null, null, allowNull);
        
        // hasFormat ends up true only if value is non-null and at least one bound parsed.
        hasFormat = (value != null);
        if (hasFormat)
        {
            // See if the limits exist
            String lowerLimit = value.getInputForm1();
            
            // An empty limit means no bound. Text that cannot be parsed also leaves the bound
            // absent, without any error.
            if (lowerLimit.length() > 0)
            {
                try
                {
                    lowerBound = Double.valueOf(lowerLimit).doubleValue();
                    hasLowerBound = true;
                }
                catch (NumberFormatException ex)
                {
                }
            }
            
            String upperLimit = value.getInputForm2();
            
            if (upperLimit.length() > 0)
            {
                try
                {
                    upperBound = Double.valueOf(upperLimit).doubleValue();
                    hasUpperBound = true;
                }
                catch (NumberFormatException ex)
                {
                }
            }
            
            // Without a usable bound, no range check is done, and any number is accepted.
            if (!hasLowerBound && !hasUpperBound)
                hasFormat = false;
        }
    }
    
    /**
    * Check that the text is a number within the range bounds (if they exist).
    * @param val the input string to check.
    * @return true if it is a number and is in range (if range checking is
    * enabled), false if it is not a number or is out of range.
    */
    private boolean isWithinBounds (String val)
    {
        double valAsDouble;
        
        try
        {
            valAsDouble = Double.valueOf(val).doubleValue();
        }
        catch (NumberFormatException ex)
        {
            return false;
        }
        
        // Both bounds are inclusive. With bounds 0 and 10, "10" passes and "10.5" fails. "NaN"
        // parses but fails any present bound.
        return !hasFormat || ((!hasLowerBound || valAsDouble >= lowerBound) && (!hasUpperBound || valAsDouble <= upperBound));
    }
    
    public String getValue()
    {
        String val = textField.getText();
        
        // Empty text without omission allowed fails to parse below and yields null.
        if (allowNull && val.length() == 0)
            return "";
        // The typed text is returned as entered, not reformatted from the parsed number.
        return isWithinBounds (val) ? val : null;
    }
}
