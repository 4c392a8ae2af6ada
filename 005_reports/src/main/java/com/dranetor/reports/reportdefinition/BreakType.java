/*
 * Represents five break kinds as shared instances, each wrapping an integer code from 0 to 4. The
 * constructor is private, so only these five instances exist and callers may compare them with ==.
 * fromValue turns a stored code back into its instance, and getValue returns the code.
 */
package com.dranetor.reports.reportdefinition;

public final class BreakType
{
    public static final int NONE = 0;
    public static final int LINE = 1;
    public static final int WORD = 2;
    public static final int CHARACTER = 3;
    public static final int PAGE = 4;

    public static final BreakType NONE_VALUE = new BreakType (NONE);
    public static final BreakType LINE_VALUE = new BreakType (LINE);
    public static final BreakType WORD_VALUE = new BreakType (WORD);
    public static final BreakType CHARACTER_VALUE = new BreakType (CHARACTER);
    public static final BreakType PAGE_VALUE = new BreakType (PAGE);

    private int value = NONE;

    private BreakType (int value)
    {
        this.value = value;
    }

    /**
     * A code outside 0 to 4 matches no case and reaches the throw. For example, 2 returns
     * WORD_VALUE and 7 throws IndexOutOfBoundsException.
     */
    public static final BreakType fromValue (int value)
        throws IndexOutOfBoundsException
    {
        switch (value)
        {
            case NONE:
                return NONE_VALUE;
            case LINE:
                return LINE_VALUE;
            case WORD:
                return WORD_VALUE;
            case CHARACTER:
                return CHARACTER_VALUE;
            case PAGE:
                return PAGE_VALUE;
        }

        throw new IndexOutOfBoundsException ();
    }

    public int getValue ()
    {
        return value;
    }
}
