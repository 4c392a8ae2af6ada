/*
 * Provides a fixed set of six shared instances, NONE through FIVE, each carrying an int code from
 * 0 to 5 held in the FIRST to SIXTH constants. The constructor is private, so these six are the
 * only instances the class creates, and fromCode maps a stored code back to its shared instance.
 */
package com.dranetor.reports.queryengine;

public final class BoundaryKind 
{
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;
    public static final int FOURTH = 3;
    public static final int FIFTH = 4;
    public static final int SIXTH = 5;
    
    public static final BoundaryKind NONE = new BoundaryKind(FIRST);
    public static final BoundaryKind ONE = new BoundaryKind(SECOND);
    public static final BoundaryKind TWO = new BoundaryKind(THIRD);
    public static final BoundaryKind THREE = new BoundaryKind(FOURTH);
    public static final BoundaryKind FOUR = new BoundaryKind(FIFTH);
    public static final BoundaryKind FIVE = new BoundaryKind(SIXTH); 
    
    private int code = FIRST;
    
    private BoundaryKind(int code)
    {
        this.code = code;
    }
    
    /**
     * Inverse of getCode: code 2 returns TWO, and any code outside 0 to 5 throws
     * IndexOutOfBoundsException rather than returning null.
     */
    public static final BoundaryKind fromCode(int code)
        throws IndexOutOfBoundsException
    {
        switch(code)
        {
        case FIRST:
            return NONE;
        case SECOND:
            return ONE;
        case THIRD:
            return TWO;
        case FOURTH:
            return THREE;
        case FIFTH:
            return FOUR;
        case SIXTH: 
            return FIVE;
        default:
            throw new IndexOutOfBoundsException();
        }
    }
    
    public int getCode()
    {
        return code;
    }

}
