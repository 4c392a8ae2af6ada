package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Type of a link operand.
 */
public final class LinkOperandType
{
    /** Value code for a {@link #NONE} type. */
    public static final int NONE_CODE = 0;
    /** Value code for a {@link #NODE} type. */
    public static final int CASE_CODE = 1;
    /** Value code for a {@link #FIELD} type. */
    public static final int FIELD_CODE = 2;
    /** Value code for a {@link #VALUE} type. */
    public static final int VALUE_CODE = 3;
    /** Value code for a {@link #TRY} type. */
    public static final int TRY_CODE = 4;

    /**
     * Indicates this is an unused operand position.
     */
    public static final LinkOperandType NONE = new LinkOperandType(NONE_CODE);

    /**
     * Indicates this operand is an inner link node.
     */
    public static final LinkOperandType NODE = new LinkOperandType(CASE_CODE);

    /**
     * Indicates this operand is a field.
     */
    public static final LinkOperandType FIELD = new LinkOperandType(FIELD_CODE);

    /**
     * Indicates this operand is a constant value.
     */
    public static final LinkOperandType VALUE = new LinkOperandType(VALUE_CODE);

    /**
     * Operand type with code 4; resolved like a field or a value.
     */
    public static final LinkOperandType TRY = new LinkOperandType(TRY_CODE);


    /**
     * This is a typesafe enum.  We need to keep track of how to
     * construct the real object.
     */
    private int code = NONE_CODE;


    /**
     * Private constructor to prevent others from making them.
     */
    private LinkOperandType(int codeValue)
    {
        this.code = codeValue;
    }


    /**
     * Get the enumeration value corresponding to a numeric code.
     * @param code is the numeric code.
     * @return a LinkOperandType value corresponding to code.
     */
    public static final LinkOperandType fromCode(int code)
    {
        switch(code)
        {
            case NONE_CODE:
                return NONE;
            case CASE_CODE:
                return NODE;
            case FIELD_CODE:
                return FIELD;
            case VALUE_CODE:
                return VALUE;
            case TRY_CODE:
                return TRY;
            default:
                CrystalAssert.assertTrue(false);  // that's a bug
                return new LinkOperandType(code);
        }
    }


    /**
     * @return a code number corresponding to this enum object.
     */
    public int getCode()
    {
        return this.code;
    }
}
