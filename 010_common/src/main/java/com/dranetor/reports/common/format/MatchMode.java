/*
 * Two matching modes, MULTIPLE at 0 and EXACT at 1, as shared instances. fromValue and getValue
 * convert them to and from codes, and toString gives a lowercase name.
 */
package com.dranetor.reports.common.format;

public final class MatchMode
{
    public static final int MULTIPLE_VALUE = 0;
    public static final int EXACT_VALUE = 1;

    public static final MatchMode MULTIPLE = new MatchMode(MULTIPLE_VALUE);
    public static final MatchMode EXACT = new MatchMode(EXACT_VALUE);
    
    // private the constructor so other can't create and set the value.
    private final int value;
    private MatchMode(final int value) 
    {
        this.value = value;
    }
    /**
     * Any code other than 0 or 1 throws IndexOutOfBoundsException.
     */
    public static MatchMode fromValue(final int value) throws IndexOutOfBoundsException
    {
        switch (value)
        {
            case MULTIPLE_VALUE:                return MULTIPLE;
            case EXACT_VALUE:                   return EXACT;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
    public int getValue() 
    {
        return value;
    }
    public String toString()
    {
        switch (value)
        {
            case MULTIPLE_VALUE:        return "multiple";
            case EXACT_VALUE:           return "exact";
            // Not reached by either constant; gives "?".
            default:
                return "?";
        }
    }
}
