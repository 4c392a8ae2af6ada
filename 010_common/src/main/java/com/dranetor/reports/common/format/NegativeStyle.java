/*
 * Enumerates four negative-number styles, with codes 0 to 3 and including a NONE style, as shared
 * instances. fromValue and getValue convert them, and toString names them.
 */
package com.dranetor.reports.common.format;

public final class NegativeStyle
{
    public static final int NONE_VALUE = 0;
    public static final int LEADING_MINUS_VALUE = 1;
    public static final int TRAILING_MINUS_VALUE = 2;
    public static final int BRACKETED_VALUE = 3;

    public static final NegativeStyle NONE = new NegativeStyle(NONE_VALUE);
    public static final NegativeStyle LEADING_MINUS = new NegativeStyle(LEADING_MINUS_VALUE);
    public static final NegativeStyle TRAILING_MINUS = new NegativeStyle(TRAILING_MINUS_VALUE);
    public static final NegativeStyle BRACKETED = new NegativeStyle(BRACKETED_VALUE);

   /**
    * Set once by the private constructor. Only the four constants hold it, so == compares styles.
    */
   private final int value;
    private NegativeStyle(final int value)
    { 
        this.value = value;
    }
    /**
     * Codes outside 0 to 3 throw IndexOutOfBoundsException, and there is no isValid to test first.
     */
    public static NegativeStyle fromValue(final int value) 
    {
        switch (value)
        {
            case NONE_VALUE:                    return NONE;
            case LEADING_MINUS_VALUE:           return LEADING_MINUS;
            case TRAILING_MINUS_VALUE:          return TRAILING_MINUS;
            case BRACKETED_VALUE:               return BRACKETED;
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
            case NONE_VALUE:                    return "none";
            case LEADING_MINUS_VALUE:           return "leadingMinus";
            case TRAILING_MINUS_VALUE:          return "trailingMinus"; 
            case BRACKETED_VALUE:               return "bracketed";
            
            // Not reached by any constant; gives "?" rather than failing.
            default:
                return "?";
        }
    }   
}
