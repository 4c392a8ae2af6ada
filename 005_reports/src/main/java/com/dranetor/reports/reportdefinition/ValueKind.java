package com.dranetor.reports.reportdefinition;

/**
 * A type-safe enumeration of value kinds.
 */
public final class ValueKind
{
    // constants
    public static final int FIRST_CODE = 0;
    public static final int SECOND_CODE = 1;
    public static final int THIRD_CODE = 2;
    public static final int FOURTH_CODE = 3;
    public static final int FIFTH_CODE = 4;
    public static final int SIXTH_CODE = 5;

    // constant instances
    public static final ValueKind FIRST_KIND = new ValueKind(FIRST_CODE);
    public static final ValueKind SECOND_KIND = new ValueKind(SECOND_CODE);
    public static final ValueKind THIRD_KIND = new ValueKind(THIRD_CODE);
    public static final ValueKind FOURTH_KIND = new ValueKind(FOURTH_CODE);
    public static final ValueKind FIFTH_KIND = new ValueKind(FIFTH_CODE);
    public static final ValueKind SIXTH_KIND = new ValueKind(SIXTH_CODE);
    // The catch-all kind: the last code. FieldFormatInfo starts its line style with it.
    public static final ValueKind ELSE_KIND = SIXTH_KIND;

    // instance variable
    private int code = 0;

    private ValueKind(int valueKind)
    {
        this.code = valueKind;
    }

    /**
     * Returns a ValueKind for an <code>integer code.</code>
     */
    public static final ValueKind fromCode(int code) throws IndexOutOfBoundsException
    {
        // The codes run from 0 to 5 without gaps; any other code throws instead of returning null.
        switch (code)
        {
        case FIRST_CODE:
            return (FIRST_KIND);

        case SECOND_CODE:
            return (SECOND_KIND);

        case THIRD_CODE:
            return (THIRD_KIND);

        case FOURTH_CODE:
            return (FOURTH_KIND);

        case FIFTH_CODE:
            return (FIFTH_KIND);

        case SIXTH_CODE:
            return (SIXTH_KIND);

        default:
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Return the unique integer code of this ValueKind.
     */
    public int getCode()
    {
        return this.code;
    }
}
