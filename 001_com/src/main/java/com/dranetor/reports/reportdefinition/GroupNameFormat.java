package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * The "format" flag for group names.
 */
public final class GroupNameFormat
{

    // Maintained for backwards compatibility (saving/loading)
    /**
     * Use the group condition field for this group's name.
     */
    public static final int CONDITION_FIELD_CODE = 0;
    /**
     * Use the group name formula field for this group's name.
     */
    public static final int FORMULA_FIELD_CODE = 1;
    /**
     *  Use the group name formula to display this group's name.
     */
    public static final int FORMULA_VALUE_CODE = 2;

    /**
     * Use the group condition field for this group's name.
     */
    public static final GroupNameFormat CONDITION_FIELD = new GroupNameFormat(CONDITION_FIELD_CODE);
    /**
     * Use the group name formula field for this group's name.
     */
    public static final GroupNameFormat FORMULA_FIELD = new GroupNameFormat(FORMULA_FIELD_CODE);
    /**
     *  Use the group name formula to display this group's name.
     */
    public static final GroupNameFormat FORMULA_VALUE = new GroupNameFormat(FORMULA_VALUE_CODE);


    /**
     * The constant int type code
     */
    private int code = 0;

    /**
     * Private constructor.  The predefined constants are used for each
     * known int type code.
     *
     * @param code the int code for this type
     */
    private GroupNameFormat(int code)
    {
        this.code = code;
    }

    /**
     * Return an appropriate GroupNameFormat object for an int code.
     *
     * @param code  the int type code
     *
     * @return  an appropriate GroupNameFormat object
     */
    public static final GroupNameFormat fromCode(int code)
    {
        switch(code)
        {
            case CONDITION_FIELD_CODE:
                return CONDITION_FIELD;
            case FORMULA_FIELD_CODE:
                return FORMULA_FIELD;
            case FORMULA_VALUE_CODE:
                return FORMULA_VALUE;
            default:
                // An unknown code asserts and gets a fresh instance, which is not identical to any
                // constant, so == checks against the constants fail for it; getCode still returns
                // the code.
                CrystalAssert.ASSERT(false);
                return new GroupNameFormat(code);
        }
    }

    /**
     * Return the int type code for this GroupNameFormat object
     *
     * @return  the int type code for this GroupNameFormat object
     */
    public int getCode()
    {
        return this.code;
    }

    /**
     * Returns the String form of this GroupNameFormat.
     *
     * @return the String form of this GroupNameFormat
     */
    @Override
    public String toString()
    {
        // These strings are the ones parse accepts, so the two must change together. An unknown
        // code prints "???", which parse does not accept.
        switch(getCode())
        {
            case CONDITION_FIELD_CODE:
                return "useConditionField";
            case FORMULA_FIELD_CODE:
                return "useFormulaField";
            case FORMULA_VALUE_CODE:
                return "useFormulaValue";
            default:
                return "???";
        }
    }

    /**
     * Parse a String representation to return an appropriate GroupNameFormat.
     *
     * @param   s   the String representation
     *
     * @return  the resulting GroupNameFormat object
     */
    public static GroupNameFormat parse(String s)
    {
        // Matching ignores case. Unknown text gives null, and a null argument throws
        // NullPointerException.
        if (s.equalsIgnoreCase("useConditionField"))
            return CONDITION_FIELD;
        else if (s.equalsIgnoreCase("useFormulaField"))
            return FORMULA_FIELD;
        else if (s.equalsIgnoreCase("useFormulaValue"))
            return FORMULA_VALUE;
        else
            return null;
    }
}
