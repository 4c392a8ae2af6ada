/*
 * Enumerates group name types by integer code, from NONE (0) through TYPE_5 (5). Each type is held
 * as a shared constant that carries its code, and fromInt maps a code back to its constant.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Type safe enumerator type with named integer values.
 */
public final class GroupNameType
{
    private GroupNameType(int value)
    {
        this.value = value;
    }

    private int value = 0;
    static public final int NONE_CODE = 0;
    static public final int TYPE_1_CODE = 1;
    static public final int TYPE_2_CODE = 2;
    static public final int TYPE_3_CODE = 3;
    static public final int TYPE_4_CODE = 4;
    static public final int TYPE_5_CODE = 5;

    static public final GroupNameType NONE = new GroupNameType(NONE_CODE);
    static public final GroupNameType TYPE_1 = new GroupNameType(TYPE_1_CODE);
    static public final GroupNameType TYPE_2 = new GroupNameType(TYPE_2_CODE);
    static public final GroupNameType TYPE_3 = new GroupNameType(TYPE_3_CODE);
    static public final GroupNameType TYPE_4 = new GroupNameType(TYPE_4_CODE);
    static public final GroupNameType TYPE_5 = new GroupNameType(TYPE_5_CODE);

    static public final GroupNameType fromInt(int value)
    {
        // Codes 0 to 5 map to the shared constants. Any other code, such as 6 or -1, asserts and
        // returns a new instance carrying that code. That instance is identical to no constant, so
        // identity checks against the constants fail for it.
        switch (value)
        {
        case NONE_CODE:
            return NONE;
        case TYPE_1_CODE:
            return TYPE_1;
        case TYPE_2_CODE:
            return TYPE_2;
        case TYPE_3_CODE:
            return TYPE_3;
        case TYPE_4_CODE:
            return TYPE_4;
        case TYPE_5_CODE:
            return TYPE_5;
        default:
            CrystalAssert.assertTrue(false); // Unexpected value !!
            return new GroupNameType(value);
        }
    }

    public int getValue()
    {
        return value;
    }
}
