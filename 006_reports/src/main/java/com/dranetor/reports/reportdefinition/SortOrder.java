package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.diagnostics.Assertions;

/**
 * A <code>SortOrder</code> type specifies what direction to sort.
 * <code>SortOrder</code> objects have a unique code that identifies them.
 *
 */
public final class SortOrder
{
    /** The code representing ascending order. */
    public static final int ASCENDING_CODE = 0;
    /** The code representing descending order. */
    public static final int DESCENDING_CODE = 1;
    /** The code representing original order. */
    public static final int ORIGINAL_CODE = 2;
    /** The code representing specified order. */
    public static final int SPECIFIED_CODE = 3;
    
    /** The sort order for ascending order. */
    public final static SortOrder ASCENDING_ORDER = new SortOrder( ASCENDING_CODE);
    /** The sort order for descending order. */
    public final static SortOrder DESCENDING_ORDER = new SortOrder( DESCENDING_CODE);
    /** The sort order for original order. */
    public final static SortOrder ORIGINAL_ORDER = new SortOrder( ORIGINAL_CODE);
    /** The sort order for specified order. */
    public final static SortOrder SPECIFIED_ORDER = new SortOrder( SPECIFIED_CODE);
    
    /** The unique value representing this particular sort order. */
    private final int code;
    
    /**
     * Creates a new <code>SortOrder</code>
     * 
     * @param a_code The code of the SortOrder.
     */
    private SortOrder(int a_code)
    {
    	this.code = a_code;
    }
    
    /**
     * Gets a <code>SortOrder</code> from a specific code.
     * 
     * @param code The code identifying the sort order.
     * @return The sort order with the specified code.
     */
    public static SortOrder fromCode( int code)
    {
    	SortOrder ret;
    	
        switch ( code)
        {
        case ASCENDING_CODE:
            ret=ASCENDING_ORDER;
            break;
        case DESCENDING_CODE:
            ret=DESCENDING_ORDER;
            break;
        case ORIGINAL_CODE:
            ret=ORIGINAL_ORDER;
            break;
        case SPECIFIED_CODE:
            ret=SPECIFIED_ORDER;
            break;
        default:
            // the code IS not one of the above.
            Assertions.check( false);
            // An unknown code fails the assertion but still yields a new, unshared order, and
            // toString gives "???" for it.
            ret = new SortOrder( code);
        }
        
        return ret;
    }
    
    /**
     * Getter for the code identifying the sort order.
     * 
     * @return The code identifying the sort order.
     */
    public int getCode()
    {
        return this.code;
    }
    
    /**
     * @return The SortOrder as a String
     */
    public String toString()
    {
    	switch ( this.code)
        {
           case ASCENDING_CODE:
            return "ascending";
           case DESCENDING_CODE:
            return "descending";
           case ORIGINAL_CODE:
            return "original order";
           case SPECIFIED_CODE:
            return "specified order";
           default:
            return "???";
        }
    }
}
