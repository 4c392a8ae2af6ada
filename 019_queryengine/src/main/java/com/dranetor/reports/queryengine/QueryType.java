/*
 * Defines eight fixed QueryType instances for codes 0 to 7 behind a private constructor, so each
 * code has exactly one instance and identity comparison works. fromCode maps a code to its
 * instance and throws IndexOutOfBoundsException outside 0 to 7, while isValidCode answers the same
 * question without throwing, so callers can check first. toString gives a fixed name for each
 * code.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.assertions.Assert;

public final class QueryType
{

    public static final int CODE_UNKNOWN = 0;

    public static final int CODE_COMPOSITE_QUERY = 1;

    public static final int CODE_CONSTRUCTED_COMMAND = 2;

    public static final int CODE_CUSTOM_COMMAND = 3;

    public static final int CODE_STORED_PROCEDURE = 4;

    public static final int CODE_OPEN_TABLE = 5;

    public static final int CODE_ATTACH_TO_ROWSET = 6;

    public static final int CODE_OPEN_CHILD_ROWSET = 7;

    public static final QueryType UNKNOWN = new QueryType(0);

    public static final QueryType COMPOSITE_QUERY = new QueryType(1);

    public static final QueryType CONSTRUCTED_COMMAND = new QueryType(2);

    public static final QueryType CUSTOM_COMMAND = new QueryType(3);

    public static final QueryType STORED_PROCEDURE = new QueryType(4);

    public static final QueryType OPEN_TABLE = new QueryType(5);

    public static final QueryType ATTACH_TO_ROWSET = new QueryType(6);

    public static final QueryType OPEN_CHILD_ROWSET = new QueryType(7);

    private final int code;

    private QueryType(int i)
    {
        code = i;
    }

    public static QueryType fromCode(int i)
    {
        switch(i)
        {
        case 0: // '\0'
            return UNKNOWN;

        case 1: // '\001'
            return COMPOSITE_QUERY;

        case 2: // '\002'
            return CONSTRUCTED_COMMAND;

        case 3: // '\003'
            return CUSTOM_COMMAND;

        case 4: // '\004'
            return STORED_PROCEDURE;

        case 5: // '\005'
            return OPEN_TABLE;

        case 6: // '\006'
            return ATTACH_TO_ROWSET;

        case 7: // '\007'
            return OPEN_CHILD_ROWSET;
        }
        // Reached only when no case matched, for example for -1 or 8.
        throw new IndexOutOfBoundsException();
    }

    /**
     * Lists the same codes as fromCode, so a code that passes here never makes fromCode throw.
     */
    public static boolean isValidCode(int i)
    {
        switch(i)
        {
        case 0: // '\0'
        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
        case 7: // '\007'
            return true;
        }
        return false;
    }

    public int getCode()
    {
        return code;
    }

    /**
     * Each name is the constant's name in lower camel case; since only the eight instances exist,
     * the code after the switch is never reached.
     */
    public String toString()
    {
        switch(code)
        {
        case 0: // '\0'
            return "unknown";

        case 1: // '\001'
            return "compositeQuery";

        case 2: // '\002'
            return "constructedCommand";

        case 3: // '\003'
            return "customCommand";

        case 4: // '\004'
            return "storedProcedure";

        case 5: // '\005'
            return "openTable";

        case 6: // '\006'
            return "attachToRowset";

        case 7: // '\007'
            return "openChildRowset";
        }
        Assert.assertTrue(false);
        return "";
    }
}
