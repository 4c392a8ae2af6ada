/*
 * Fixed set of byte-order constants that are compared by identity, each carrying an int code for
 * storage and switching. fromCode maps a code back to its constant, and toString gives a readable
 * name.
 */
package com.dranetor.reports.common.buffer;

import com.dranetor.reports.common.assertions.Assert;

public final class ByteOrder
{
    public static final int LITTLE_ENDIAN_CODE = 0;
    public static final int BIG_ENDIAN_CODE = 1;

    public static final ByteOrder LITTLE_ENDIAN = new ByteOrder(LITTLE_ENDIAN_CODE);
    public static final ByteOrder BIG_ENDIAN = new ByteOrder(BIG_ENDIAN_CODE);

    private final int code;
    private ByteOrder(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return this.code;
    }

    public final static ByteOrder fromCode(int code)
    {
        switch (code)
        {
            case LITTLE_ENDIAN_CODE:
                return LITTLE_ENDIAN;
            case BIG_ENDIAN_CODE:
                return BIG_ENDIAN;
                default:
                    // An unknown code calls Assert.assertTrue(false) and, if that call returns,
                    // yields a new instance that is identical to neither constant.
                    Assert.assertTrue(false);
                    return new ByteOrder(code);
        }
    }

    public final String toString()
    {
        switch (this.code)
        {
            case LITTLE_ENDIAN_CODE:
                return "LittleEndian";
            case BIG_ENDIAN_CODE:
                return "BigEndian";
                default:
                    return "unknown";
        }
    }
}
