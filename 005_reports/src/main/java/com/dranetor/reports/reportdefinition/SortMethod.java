/*
 * Maps the integer sort-method codes 0 to 6 to one shared SortMethod instance per code, and back.
 * fromValue turns a stored code into its instance, isValidValue tests a code without throwing, and
 * getValue and toString give the code and a text name for an instance. The constructor is private
 * and is only called by the seven constants, so no other instances exist.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.diagnostics.Assertions;

/**
 * An enumeration describing the sort method for a cell element.
 */
public final class SortMethod 
{
    // Consts for the valid values
    public static final int NO_SORT_VALUE = 0;
    /**
     * The codes run without gaps from 0 to 6. fromValue, isValidValue and toString each switch on
     * this same set, so a new code must be added to all three switches and given its own constant.
     */
    public static final int ALPHANUMERIC_ASCENDING_VALUE = 1;
    public static final int ALPHANUMERIC_DESCENDING_VALUE = 2;
    public static final int NUMERIC_ASCENDING_VALUE = 3;
    public static final int NUMERIC_DESCENDING_VALUE = 4;
    public static final int DATE_TIME_ASCENDING_VALUE = 5;
    public static final int DATE_TIME_DESCENDING_VALUE = 6;
    
    // create each of the possible SortMethod instances.
    public static final SortMethod NO_SORT = new SortMethod(NO_SORT_VALUE);
    /**
     * Each constant is the only instance for its code, so callers can compare SortMethod values
     * with == instead of equals.
     */
    public static final SortMethod ALPHANUMERIC_ASCENDING = new SortMethod(ALPHANUMERIC_ASCENDING_VALUE);
    public static final SortMethod ALPHANUMERIC_DESCENDING = new SortMethod(ALPHANUMERIC_DESCENDING_VALUE);
    public static final SortMethod NUMERIC_ASCENDING = new SortMethod(NUMERIC_ASCENDING_VALUE);
    public static final SortMethod NUMERIC_DESCENDING = new SortMethod(NUMERIC_DESCENDING_VALUE);
    public static final SortMethod DATE_TIME_ASCENDING = new SortMethod(DATE_TIME_ASCENDING_VALUE);
    public static final SortMethod DATE_TIME_DESCENDING = new SortMethod(DATE_TIME_DESCENDING_VALUE);

    // The value of a category
    private final int value;
    
    /**
     * private constructor to prevent creating SortMethod
     * 
     * @param value
     */
    private SortMethod(int value)
    {
        this.value = value;
    }
    
    static public SortMethod fromValue(int format)
                                       throws IndexOutOfBoundsException
    {
        // Each known code returns its shared instance directly. For example, fromValue(4) yields
        // NUMERIC_DESCENDING, while fromValue(7) or fromValue(-1) matches no case and reaches the
        // throw below.
        switch (format)
        {
            case NO_SORT_VALUE:
                return NO_SORT;
            case ALPHANUMERIC_ASCENDING_VALUE:
                return ALPHANUMERIC_ASCENDING;
            case ALPHANUMERIC_DESCENDING_VALUE:
                return ALPHANUMERIC_DESCENDING;
            case NUMERIC_ASCENDING_VALUE:
                return NUMERIC_ASCENDING;
            case NUMERIC_DESCENDING_VALUE:
                return NUMERIC_DESCENDING;
            case DATE_TIME_ASCENDING_VALUE:
                return DATE_TIME_ASCENDING;
            case DATE_TIME_DESCENDING_VALUE:
                return DATE_TIME_DESCENDING;    
        }
        throw new IndexOutOfBoundsException();
    }
    
    /**
     * Is the provided type a valid type?
     */
    static public boolean isValidValue(int conditionType)
    {
        // Accepts exactly the codes that fromValue maps, so checking a code here first lets a
        // caller avoid the IndexOutOfBoundsException.
        switch (conditionType)
        {
            case NO_SORT_VALUE:
            case ALPHANUMERIC_ASCENDING_VALUE:
            case ALPHANUMERIC_DESCENDING_VALUE:
            case NUMERIC_ASCENDING_VALUE:
            case NUMERIC_DESCENDING_VALUE:
            case DATE_TIME_ASCENDING_VALUE:
            case DATE_TIME_DESCENDING_VALUE:    
                return true;
            default:
               return false;
        }
    }
    
    /**
     * Returns value of the enumeration object
     * 
     * @return int value of the enumeration object
     */
    public int getValue()
    {
        return this.value;
    }
    
    /**
     * Returns string derived from value
     * 
     * @return String based on value
     */
    public String toString()
    {
        // The empty starting value marks an unmatched code, which the assertion after the switch
        // reports. Every instance holds one of the seven codes, so in practice one case always
        // replaces it.
        String stringValue = "";
        switch (this.value)
        {
            case NO_SORT_VALUE:
                stringValue = "noSort";
                break;
            case ALPHANUMERIC_ASCENDING_VALUE:
                stringValue = "alphanumericAscending";
                break;
            case ALPHANUMERIC_DESCENDING_VALUE:
                stringValue = "alphanumericDescending";
                break;
            case NUMERIC_ASCENDING_VALUE:
                stringValue = "numericAscending";
                break;
            case NUMERIC_DESCENDING_VALUE:
                stringValue = "numericDescending";
                break;
            case DATE_TIME_ASCENDING_VALUE:
                stringValue = "dateTimeAscending";
                break;
            case DATE_TIME_DESCENDING_VALUE:
                stringValue = "dateTimeDescending";
                break;
        }
        Assertions.checkWithMessage(stringValue.length() > 0, "Unexpected SortMethod");
        return stringValue;
    }
}
