package com.dranetor.sdk.occa.report.data;

/**
 * Enumeration of types of values.
 * <p>
 * This is a ROM enumeration in the Crystal.Report.Data hierarchy. 
 * <p />
 */
public final class UnspecifiedValuesType
{

    // factory methods

    /**
     * Get an instance from the integer value.
     * 
     * @param value
     *            int The integer value of the enumeration to create
     * @return UnspecifiedValuesType the instance generated from the integer
     */
    public static final UnspecifiedValuesType from_int(int value)
    {
        // The valid integers are 0, 1 and 2; anything else throws.
        switch (value) {
            case _mergeValues:
                return mergeValues;
            case _discardValues:
                return discardValues;
            case _separateValues:
                return separateValues;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Converts an enumeration's string into the enumeration.
     */
    public static final UnspecifiedValuesType from_string(String str)
    {
        // These strings must match toString exactly, including the "Seperate" spelling, or values
        // written out will not read back.
        if (str.equals("MergeValues")) { //$NON-NLS-1$
            return mergeValues;
        }
        else if (str.equals("DiscardValues")) { //$NON-NLS-1$
            return discardValues;
        }
        else if (str.equals("SeperateValues")) { //$NON-NLS-1$
            return separateValues;
        }
        else {
            // An unknown string throws IndexOutOfBoundsException, and a null str throws
            // NullPointerException.
            throw new IndexOutOfBoundsException();
        }
    }

    public String toString()
    {
        switch (value) {
            case _mergeValues:
                return "MergeValues"; //$NON-NLS-1$
            case _discardValues:
                return "DiscardValues"; //$NON-NLS-1$
            case _separateValues:
                return "SeperateValues"; //$NON-NLS-1$
            default:
                return null;
        }
    }

    /**
     * Conversion method
     * 
     * @return int
     */
    public int value()
    {
        return this.value;
    }

    // ---- private Constructor

    private UnspecifiedValuesType(int value)
    {
        this.value = value;
    }

    // constants

    /**
     * Values for every unspecified field will be calculated collectively.
     */
    public static final int _mergeValues = 0;

    /**
     * No value for a field is shown whenever no value is specified for that
     * field.
     */
    public static final int _discardValues = 1;

    /**
     * Values for every unspecified field will be calculated separately.
     */
    public static final int _separateValues = 2;

    /**
     * Values for every unspecified field will be calculated collectively.
     */
    public static final UnspecifiedValuesType mergeValues = new UnspecifiedValuesType(
        _mergeValues);

    /**
     * No value for a field is shown whenever no value is specified for that
     * field.
     */
    public static final UnspecifiedValuesType discardValues = new UnspecifiedValuesType(
        _discardValues);

    /**
     * Values for every unspecified field will be calculated separately.
     */
    public static final UnspecifiedValuesType separateValues = new UnspecifiedValuesType(
        _separateValues);

    // data
    private int value = 0;
}
