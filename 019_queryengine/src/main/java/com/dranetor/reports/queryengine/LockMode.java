/*
 * Defines four fixed LockMode instances for codes 1 to 4 behind a private constructor, so these
 * are the only instances and they can be compared by identity. fromCode maps a code back to its
 * shared instance and throws IndexOutOfBoundsException for any other number, such as 0 or 5.
 */
package com.dranetor.reports.queryengine;

public final class LockMode
{

    public static final int CODE_1 = 1;

    public static final int CODE_2 = 2;

    public static final int CODE_3 = 3;

    public static final int CODE_4 = 4;

    public static final LockMode LOCK_1 = new LockMode(1);

    public static final LockMode LOCK_2 = new LockMode(2);

    public static final LockMode LOCK_3 = new LockMode(3);

    public static final LockMode LOCK_4 = new LockMode(4);

    private int code;

    private LockMode(int i)
    {
        code = 0;
        code = i;
    }

    public static final LockMode fromCode(int i) throws IndexOutOfBoundsException
    {
        switch(i)
        {
        default:
            throw new IndexOutOfBoundsException();

        case 1:// '\001'
            return LOCK_1;

        case 2: // '\002'
            return LOCK_2;

        case 3: // '\003'
            return LOCK_3;

        case 4: // '\004'
            return LOCK_4;
        }
    }

    public int getCode()
    {
        return code;
    }

}
