/*
 * Defines four fixed QueryMode instances with codes 1, 2, 4 and 8, each a separate bit, behind a
 * private constructor so identity comparison works. fromCode accepts exactly those codes and
 * throws IndexOutOfBoundsException for anything else, including combinations such as 3.
 */
package com.dranetor.reports.queryengine;

public final class QueryMode
{

    public static final int CODE_1 = 1;

    public static final int CODE_2 = 2;

    public static final int CODE_4 = 4;

    public static final int CODE_8 = 8;

    public static final QueryMode MODE_1 = new QueryMode(1);

    public static final QueryMode MODE_2 = new QueryMode(2);

    public static final QueryMode MODE_4 = new QueryMode(4);

    public static final QueryMode MODE_8 = new QueryMode(8);

    private int code;

    private QueryMode(int i)
    {
        code = 0;
        code = i;
    }

    public static final QueryMode fromCode(int i) throws IndexOutOfBoundsException
    {
        switch(i)
        {
        default:
            throw new IndexOutOfBoundsException();

        case 1:// '\001'
            return MODE_1;

        case 2: // '\002'
            return MODE_2;

        case 4: // '\004'
            return MODE_4;

        case 8: // '\b'
            return MODE_8;
        }
    }

    public int getCode()
    {
        return code;
    }

}
