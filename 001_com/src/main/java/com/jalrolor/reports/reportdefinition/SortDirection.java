/*
 * Enumerates sort directions as integer codes 0 to 4, each with one shared instance. fromCode maps
 * a stored code back to its instance, so directions obtained from it can be compared with ==, as
 * SortField.equals does.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Represents direction in which field can be sorted in.
 */
public final class SortDirection 
{
    public final static int ASCENDING_CODE = 0;
    public final static int DESCENDING_CODE = 1;
    public final static int ORIGINAL_ORDER_CODE = 2;
    public final static int SPECIFIED_ORDER_CODE = 3;
    /** A direction that a newer report stores and this runtime does not sort by. */
    public final static int RESERVED_ORDER_CODE = 4;
        
    /**
     * Shared instances, one per code; getCode returns the code each was built with, which is the
     * value SortField writes to archives.
     */
    public final static SortDirection ascending = new SortDirection(ASCENDING_CODE);
    public final static SortDirection descending = new SortDirection(DESCENDING_CODE);
    public final static SortDirection originalOrder = new SortDirection(ORIGINAL_ORDER_CODE);
    public final static SortDirection specifiedOrder = new SortDirection(SPECIFIED_ORDER_CODE);
    public final static SortDirection reservedOrder = new SortDirection(RESERVED_ORDER_CODE);

    private final int code;
    
    private SortDirection(int code) 
    {
        this.code = code;
    } 

    public static SortDirection fromCode(int code)
    {
        switch(code) 
        {
            case ASCENDING_CODE:
                return ascending;
            case DESCENDING_CODE:
                return descending;
            case ORIGINAL_ORDER_CODE:
                return originalOrder;
            case SPECIFIED_ORDER_CODE:
                return specifiedOrder;
            case RESERVED_ORDER_CODE:
                return reservedOrder;
        }        
        // Reached only for codes outside 0 to 4. If the assert returns, a new instance carries the
        // unknown code; it is not == to any shared direction, and its toString gives "???".
        CrystalAssert.a(false);
        return new SortDirection(code);
    }

    public int getCode() {return code;}
    
    @Override
    public String toString() 
    {
        switch(code) 
        {
            case ASCENDING_CODE:
                return new String("ascending");
            case DESCENDING_CODE:
                return new String("descending");
            case ORIGINAL_ORDER_CODE:
                return new String("original order");
            case SPECIFIED_ORDER_CODE:
                return new String("specified order");
            case RESERVED_ORDER_CODE:
                return new String("reserved order");
        }
        return new String("???");
    }
}
