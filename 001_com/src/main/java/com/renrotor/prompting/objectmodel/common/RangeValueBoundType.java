package com.renrotor.prompting.objectmodel.common;

/**
 * Type-safe enumeration with a private constructor, so only the three shared instances exist and
 * identity comparison with == is reliable.
 */
public final class RangeValueBoundType
{
    /**
     * RangeValueBoundType enum code: Unbounded
     */
    public static final int UNBOUNDED_CODE = 0x00;

    /**
     * RangeValueBoundType enum value: Unbounded
     * 
     */
    public static final RangeValueBoundType UNBOUNDED = new RangeValueBoundType(UNBOUNDED_CODE);

    /**
     * RangeValueBoundType enum code: Exclusive
     */
    public static final int EXCLUSIVE_CODE = 0x01;

    /**
     * RangeValueBoundType enum value: Exclusive
     * 
     */
    public static final RangeValueBoundType EXCLUSIVE = new RangeValueBoundType(EXCLUSIVE_CODE);

    /**
     * RangeValueBoundType enum code: Inclusive
     */
    public static final int INCLUSIVE_CODE = 0x02;

    /**
     * RangeValueBoundType enum value: Inclusive
     * 
     */
    public static final RangeValueBoundType INCLUSIVE = new RangeValueBoundType(INCLUSIVE_CODE);

    /**
     * Returns the RangeValueBoundType enum value represented by the code.
     * 
     */
    public static RangeValueBoundType fromCode(int code) throws IndexOutOfBoundsException
    {
        // Any code other than 0, 1 or 2 throws IndexOutOfBoundsException rather than returning
        // null.
        switch (code)
        {
            case UNBOUNDED_CODE:
                return UNBOUNDED;
            case EXCLUSIVE_CODE:
                return EXCLUSIVE;
            case INCLUSIVE_CODE:
                return INCLUSIVE;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Returns the RangeValueBoundType enum value represented by the string.
     * 
     */
    public static final RangeValueBoundType fromString(String value) throws IndexOutOfBoundsException
    {
        // Matching is case-sensitive and must agree with toString; a null value throws
        // NullPointerException.
        if (value.equals("Unbounded"))
            return RangeValueBoundType.UNBOUNDED;
        if (value.equals("Exclusive"))
            return RangeValueBoundType.EXCLUSIVE;
        if (value.equals("Inclusive"))
            return RangeValueBoundType.INCLUSIVE;
        throw new IndexOutOfBoundsException();
    }

    private RangeValueBoundType(int code)
    {
        this.code = code;
    }

    /**
     * Returns the value code.
     * 
     */
    public int getCode()
    {
        return code;
    }

    /**
     * Returns a string representing the value.
     * 
     */
    public String toString()
    {
        // The default branch cannot be reached, because the constructor is only ever called with
        // the three defined codes.
        switch (code)
        {
            case UNBOUNDED_CODE:
                return "Unbounded";
            case EXCLUSIVE_CODE:
                return "Exclusive";
            case INCLUSIVE_CODE:
                return "Inclusive";
            default:
                return null;
        }
    }

    private final int code;
}
