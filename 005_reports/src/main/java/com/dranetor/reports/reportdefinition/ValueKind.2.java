/*
 * Ten shared instances for the integer codes 0 through 9, with matching int constants. The
 * constructor is private, so these are the only instances and they can be compared by reference.
 * fromCode maps a code to its instance, and getCode returns the code it was built with.
 */
package com.dranetor.reports.reportdefinition;

public class ValueKind {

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
    private int code;
    public static final ValueKind VALUE_0 = new ValueKind(0);
    public static final ValueKind VALUE_1 = new ValueKind(1);
    public static final ValueKind VALUE_2 = new ValueKind(2);
    public static final ValueKind VALUE_3 = new ValueKind(3);
    public static final ValueKind VALUE_4 = new ValueKind(4);
    public static final ValueKind VALUE_5 = new ValueKind(5);
    public static final ValueKind VALUE_6 = new ValueKind(6);
    public static final ValueKind VALUE_7 = new ValueKind(7);
    public static final ValueKind VALUE_8 = new ValueKind(8);
    public static final ValueKind VALUE_9 = new ValueKind(9);

    private ValueKind(int i) {
        code = 0;
        code = i;
    }

    /**
     * For example, fromCode(3) returns VALUE_3, while -1 or 10 matches no case and throws
     * IndexOutOfBoundsException.
     */
    public static final ValueKind fromCode(int i)
        throws IndexOutOfBoundsException {
        switch (i) {
        case 0:
            return VALUE_0;

        case 1:
            return VALUE_1;

        case 2:
            return VALUE_2;

        case 3:
            return VALUE_3;

        case 4:
            return VALUE_4;

        case 5:
            return VALUE_5;

        case 6:
            return VALUE_6;

        case 7:
            return VALUE_7;

        case 8:
            return VALUE_8;

        case 9:
            return VALUE_9;
        }
        throw new IndexOutOfBoundsException();
    }

    public int getCode() {
        return code;
    }
}
