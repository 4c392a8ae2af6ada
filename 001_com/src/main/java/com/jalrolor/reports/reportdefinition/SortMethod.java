/*
 * Enumerates sort methods as integer codes 0 to 7, with one shared instance each. fromCode turns a
 * stored code into its instance and asserts on any other code. isValidCode answers the same
 * question without asserting, so callers can test a code before converting it.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Represents SORT METHOD with which field is sorted.  (Primarily concerned with the order in which values are sorted.)
 */
public final class SortMethod 
{
    public final static int NO_SORT_CODE              = 0;
    public final static int ALPHANUMERIC_ASC_CODE     = 1;
    public final static int ALPHANUMERIC_DESC_CODE    = 2;
    public final static int NUMERIC_ASC_CODE          = 3;
    public final static int NUMERIC_DESC_CODE         = 4;
    public final static int DATE_TIME_ASC_CODE        = 5;
    public final static int DATE_TIME_DESC_CODE       = 6;
    public final static int HIERARCHY_CODE            = 7;

    /**
     * Shared instances; fromCode returns these, so methods obtained from it compare correctly with
     * ==.
     */
    public final static SortMethod noSort = new SortMethod(NO_SORT_CODE);
    public final static SortMethod alphanumericAscending = new SortMethod(ALPHANUMERIC_ASC_CODE);
    public final static SortMethod alphanumericDescending = new SortMethod(ALPHANUMERIC_DESC_CODE);
    public final static SortMethod numericAscending = new SortMethod(NUMERIC_ASC_CODE);
    public final static SortMethod numericDescending = new SortMethod(NUMERIC_DESC_CODE);
    public final static SortMethod dateTimeAscending = new SortMethod(DATE_TIME_ASC_CODE);
    public final static SortMethod dateTimeDescending = new SortMethod(DATE_TIME_DESC_CODE);
    public final static SortMethod dimensionHierarchy = new SortMethod(HIERARCHY_CODE);

    private final int code;
    
    private SortMethod(int code) 
    {
        this.code = code;
    } 

    public static SortMethod fromCode(int code)
    {
        switch(code) 
        {
            case NO_SORT_CODE:
                return noSort;
            case ALPHANUMERIC_ASC_CODE:
                return alphanumericAscending;
            case ALPHANUMERIC_DESC_CODE:
                return alphanumericDescending;
            case NUMERIC_ASC_CODE:
                return numericAscending;
            case NUMERIC_DESC_CODE:
                return numericDescending;
            case DATE_TIME_ASC_CODE:
                return dateTimeAscending;
            case DATE_TIME_DESC_CODE:
                return dateTimeDescending;
            case HIERARCHY_CODE:
                return dimensionHierarchy;
        }        
        // Codes outside 0 to 7 reach this point. If the assert returns, a new instance keeps the
        // code; it is == to no shared method, and its toString asserts again and gives an empty
        // string.
        CrystalAssert.a(false);
        return new SortMethod(code);
    }

    public static boolean isValidCode(int code)
    {
    	// Set per case below: each of the eight known codes yields true, and anything else, such
    	// as 8 or -1, yields false.
    	boolean isValidSortMethod = true;
        switch(code) 
        {
            case NO_SORT_CODE:
            case ALPHANUMERIC_ASC_CODE:
            case ALPHANUMERIC_DESC_CODE:
            case NUMERIC_ASC_CODE:
            case NUMERIC_DESC_CODE:
            case DATE_TIME_ASC_CODE:
            case DATE_TIME_DESC_CODE:
            case HIERARCHY_CODE:
            	isValidSortMethod = true;
            	break;
            default:
            	isValidSortMethod = false;
        }        
        return isValidSortMethod;
    }

    public int getCode() {return code;}
    
    @Override
    public String toString() 
    {
        switch(code) 
        {
            case NO_SORT_CODE:
                return "noSort";
            case ALPHANUMERIC_ASC_CODE:
                return "alphanumericAscending";
            case ALPHANUMERIC_DESC_CODE:
                return "alphanumericDescending";
            case NUMERIC_ASC_CODE:
                return "numericAscending";
            case NUMERIC_DESC_CODE:
                return "numericDescending";
            case DATE_TIME_ASC_CODE:
                return "dateTimeAscending";
            case DATE_TIME_DESC_CODE:
                return "dateTimeDescending";
            case HIERARCHY_CODE:
                return "dimensionHierarchy";
        }
        // Reachable only for an instance that fromCode built with an unknown code.
        CrystalAssert.a(false, "Unexpected SortMethod");
        return "";
    }

}
