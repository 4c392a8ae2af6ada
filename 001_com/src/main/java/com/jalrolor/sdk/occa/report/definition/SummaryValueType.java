/*
 * Gives four summary value kinds as shared instances: invalid (-1), percentage (0), amount (1) and
 * custom (2). fromInt and fromString convert a stored code or name into the instance, and value
 * and toString return them. Invalid is an ordinary member that converts like the rest, not an
 * error.
 */
package com.jalrolor.sdk.occa.report.definition;

/**
 * SummaryValueType enum
 */

final class SummaryValueType
{


    public static final int invalidIndex = -1;

    public static final int percentageIndex = 0;

    public static final int amountIndex = 1;

    public static final int customIndex = 2;


    public static final SummaryValueType invalid = new SummaryValueType(invalidIndex);

    public static final SummaryValueType percentage = new SummaryValueType(percentageIndex);

    public static final SummaryValueType amount = new SummaryValueType(amountIndex);

    public static final SummaryValueType custom = new SummaryValueType(customIndex);

    /**
     * The constructor always overwrites this invalid default.
     */
    private int value = invalidIndex;


    private SummaryValueType( int rhs )
    {
        value = rhs;
    }


    public static final SummaryValueType fromInt(int value)
    {
        switch (value)
        {
            case invalidIndex:
                return invalid;
            case percentageIndex:
                return percentage;
            case amountIndex:
                return amount;
            case customIndex:
                return custom;
            default:
                // Codes below -1 or above 2 throw, for instance fromInt(3).
                throw new IndexOutOfBoundsException();
        }
    }


    public static final SummaryValueType fromString(String strValue)
    {
        // "Invalid" is accepted and returns the invalid instance. Only names outside the four
        // throw IllegalArgumentException, and null throws NullPointerException.
        if ( strValue.equals("Invalid") )
            return invalid;
        if ( strValue.equals("Percentage") )
            return percentage;
        if ( strValue.equals("Amount") )
            return amount;
        if ( strValue.equals("Custom") )
            return custom;
        throw new IllegalArgumentException();
    }


    /** gets a readable version of this enum's value */
    public String toString()
    {
        switch (value)
        {
            case invalidIndex:
                return "Invalid";

            case percentageIndex:
                return "Percentage";

            case amountIndex:
                return "Amount";

            case customIndex:
                return "Custom";
            default:
                // Not reached for any of the four constants.
                return null;
        }
    }


    /** returns the integer value of this enum type */
    public int value()    
    {
        return value;
    }


}
