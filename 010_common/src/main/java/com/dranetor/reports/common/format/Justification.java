/*
 * Provides five shared Justification constants with codes 0 to 4. fromCode looks up a constant and
 * getCode reads its code back; no conversion to a name is offered. Only these five instances
 * exist, because the constructor is private.
 */
package com.dranetor.reports.common.format;

/**
 * Justification code.
 * <p>
 * Instances of this class are immutable.
 * </p>
 *
 */
public final class Justification
{
    public static final int FIRST_CODE = 0;
    public static final int SECOND_CODE = 1;
    public static final int THIRD_CODE = 2;
    public static final int FOURTH_CODE = 3;
    public static final int LAST_CODE = 4;

    public static final Justification FIRST = new Justification(FIRST_CODE);
    public static final Justification SECOND = new Justification(SECOND_CODE);
    public static final Justification THIRD = new Justification(THIRD_CODE);
    public static final Justification FOURTH = new Justification(FOURTH_CODE);
    public static final Justification LAST = new Justification(LAST_CODE);


    /**
     * The constructor always replaces the LAST_CODE default, and nothing else assigns the field
     * afterward.
     */
    private int code = LAST_CODE;

    /**
     * @param code the enum code corresponding to this instance
     */
    private Justification(int code)
    {
        this.code = code;
    }

    public static final Justification fromCode(int code)
        throws IndexOutOfBoundsException
    {
        switch (code)
        {
        case FIRST_CODE:   return FIRST;
        case SECOND_CODE:  return SECOND;
        case THIRD_CODE:   return THIRD;
        case FOURTH_CODE:  return FOURTH;
        case LAST_CODE:    return LAST;
        default:
            // Codes outside 0 to 4 throw IndexOutOfBoundsException.
            throw new IndexOutOfBoundsException();
        }
    }


    public int getCode()
    {
        return code;
    }
}
