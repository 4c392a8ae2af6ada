package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Type-safe wrapper around the persisted int codes 0 to 5. Unlike GroupNameFormat, it has no
 * toString or parse.
 */
public final class GroupNameType
{
    // Maintained for backwards compatibility (saving/loading)
    /**
     * Group name.
     */
    public static final int GROUP_NAME_CODE = 0;
    /**
     * Column.
     */
    public static final int COLUMN_CODE = 1;
    /**
     * Row.
     */
    public static final int ROW_CODE = 2;
    /**
     * Alternate group name.
     */
    public static final int GROUP_NAME_ALT_CODE = 3;
    /**
     * Other.
     */
    public static final int OTHER_CODE = 4;
    /**
     * Last.
     */
    public static final int LAST_CODE = 5;


    /**
     * Group name.
     */
    public static final GroupNameType GROUP_NAME = new GroupNameType(GROUP_NAME_CODE);
    /**
     * Column.
     */
    public static final GroupNameType COLUMN = new GroupNameType(COLUMN_CODE);
    /**
     * Row.
     */
    public static final GroupNameType ROW = new GroupNameType(ROW_CODE);
    /**
     * Alternate group name.
     */
    public static final GroupNameType GROUP_NAME_ALT = new GroupNameType(GROUP_NAME_ALT_CODE);
    /**
     * Other.
     */
    public static final GroupNameType OTHER = new GroupNameType(OTHER_CODE);
    /**
     * Last.
     */
    public static final GroupNameType LAST = new GroupNameType(LAST_CODE);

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
    private GroupNameType(int code)
    {
        this.code = code;
    }

    /**
     * Return an appropriate GroupNameType object for an int code.
     *
     * @param code  the int type code
     *
     * @return  an appropriate GroupNameType object
     */
    public static final GroupNameType fromCode(int code)
    {
        switch(code)
        {
            case GROUP_NAME_CODE:
                return GROUP_NAME;
            case COLUMN_CODE:
                return COLUMN;
            case ROW_CODE:
                return ROW;
            case GROUP_NAME_ALT_CODE:
                return GROUP_NAME_ALT;
            case OTHER_CODE:
                return OTHER;
            case LAST_CODE:
                return LAST;
            default:
                // Unknown codes assert and return a new instance that is never identical to the
                // shared constants.
                CrystalAssert.ASSERT(false);
                return new GroupNameType(code);
        }
    }

    /**
     * Return the int type code for this GroupNameType object
     *
     * @return  the int type code for this GroupNameType object
     */
    public int getCode()
    {
        return this.code;
    }

}
