/*
 * Represents an object kind as a shared instance carrying an int code from 0 to 18, with int
 * constants repeating the same codes for use as switch labels. fromCode maps a code to its shared
 * KIND_ instance and throws IndexOutOfBoundsException for anything outside 0 to 18, and getCode
 * maps back. The constructor is public, so separately built instances can exist alongside the
 * shared ones.
 */
package com.dranetor.reports.reportdefinition;

/**
 * equals is not overridden, so new ObjectKind(3) is neither == nor equal to KIND_3, even though
 * both return 3 from getCode; compare codes when instances may come from the constructor.
 */
public final class ObjectKind
{
    public static final ObjectKind KIND_0 = new ObjectKind(0);
    public static final ObjectKind KIND_1 = new ObjectKind(1);
    public static final ObjectKind KIND_2 = new ObjectKind(2);
    public static final ObjectKind KIND_3 = new ObjectKind(3);
    public static final ObjectKind KIND_4 = new ObjectKind(4);
    public static final ObjectKind KIND_5 = new ObjectKind(5);
    public static final ObjectKind KIND_6 = new ObjectKind(6);
    public static final ObjectKind KIND_7 = new ObjectKind(7);
    public static final ObjectKind KIND_8 = new ObjectKind(8);
    public static final ObjectKind KIND_9 = new ObjectKind(9);
    public static final ObjectKind KIND_10 = new ObjectKind(10);
    public static final ObjectKind KIND_11 = new ObjectKind(11);
    public static final ObjectKind KIND_12 = new ObjectKind(12);
    public static final ObjectKind KIND_13 = new ObjectKind(13);
    public static final ObjectKind KIND_14 = new ObjectKind(14);
    public static final ObjectKind KIND_15 = new ObjectKind(15);
    public static final ObjectKind KIND_16 = new ObjectKind(16);
    public static final ObjectKind KIND_17 = new ObjectKind(17);
    public static final ObjectKind KIND_18 = new ObjectKind(18);
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_12 = 12;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_15 = 15;
    public static final int CODE_16 = 16;
    public static final int CODE_17 = 17;
    public static final int CODE_18 = 18;

    /**
     * Public and unchecked: any int can be stored, including negatives or values above 18 that
     * fromCode would reject.
     */
    public ObjectKind(int _code)
    {
        code = 0;
        code = _code;
    }

    /**
     * Returns the shared KIND_ instance for the code, so fromCode(5) == KIND_5 holds, but it does
     * not match an instance made with the constructor.
     */
    public static final ObjectKind fromCode(int id) throws IndexOutOfBoundsException
    {
        switch (id)
        {
        case 0: // '\0'
            return KIND_0;
        case 1: // '\001'
            return KIND_1;
        case 2: // '\002'
            return KIND_2;
        case 3: // '\003'
            return KIND_3;
        case 4: // '\004'
            return KIND_4;
        case 5: // '\005'
            return KIND_5;
        case 6: // '\006'
            return KIND_6;
        case 7: // '\007'
            return KIND_7;
        case 8: // '\b'
            return KIND_8;
        case 9: // '\t'
            return KIND_9;
        case 10: // '\n'
            return KIND_10;
        case 11: // '\013'
            return KIND_11;
        case 12: // '\f'
            return KIND_12;
        case 13: // '\r'
            return KIND_13;
        case 14: // '\016'
            return KIND_14;
        case 15: // '\017'
            return KIND_15;
        case 16: // '\020'
            return KIND_16;
        case 17: // '\021'
            return KIND_17;
        case 18: // '\022'
            return KIND_18;
        }
        // Thrown for codes without a case, e.g. 19 or -1, and carries no message.
        throw new IndexOutOfBoundsException();
    }

    public int getCode()
    {
        return code;
    }

    private int code;
}
