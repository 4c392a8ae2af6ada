/*
 * Enumerates three page orientations, with codes 0 to 2, as shared instances. LANDSCAPE is at 0
 * and PORTRAIT at 1. fromValue and getValue convert them.
 */
package com.dranetor.reports.common.format;

public final class PageOrientation
{
    public static final int LANDSCAPE_VALUE = 0;
    public static final int PORTRAIT_VALUE = 1;
    public static final int REVERSE_LANDSCAPE_VALUE = 2;

    public static final PageOrientation LANDSCAPE         = new PageOrientation(LANDSCAPE_VALUE);
    public static final PageOrientation PORTRAIT          = new PageOrientation(PORTRAIT_VALUE);
    public static final PageOrientation REVERSE_LANDSCAPE = new PageOrientation(REVERSE_LANDSCAPE_VALUE);

    private final int value;
    private PageOrientation(final int value)
    {
        this.value = value;
    }
    /**
     * Codes outside 0 to 2 throw IndexOutOfBoundsException.
     */
    public static PageOrientation fromValue(final int value)  throws IndexOutOfBoundsException
    {
        switch (value)
        {
            case LANDSCAPE_VALUE:                   return LANDSCAPE;
            case PORTRAIT_VALUE:                    return PORTRAIT;
            case REVERSE_LANDSCAPE_VALUE:           return REVERSE_LANDSCAPE; 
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
            case LANDSCAPE_VALUE:          return "landscape";
            case PORTRAIT_VALUE:           return "portrait";
            // The only name in these types that contains a space rather than using camel case, so
            // it is not a single token.
            case REVERSE_LANDSCAPE_VALUE:  return "reverse landscape";
            // Unreachable for the three constants; gives "?".
            default:
                return "?";
        }
    }   
}
