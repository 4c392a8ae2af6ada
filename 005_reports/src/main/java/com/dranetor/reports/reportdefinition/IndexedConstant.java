/*
 * Six shared instances carry the codes 0 through 5, each also available as a plain int constant,
 * and fromCode maps a code back to its instance. The constructor is private and only these six are
 * ever built, so instances can be compared by reference.
 */
package com.dranetor.reports.reportdefinition;

public class IndexedConstant {
    public static final int FIRST_CODE = 0;
    public static final int SECOND_CODE = 1;
    public static final int THIRD_CODE = 2;
    public static final int FOURTH_CODE = 3;
    public static final int FIFTH_CODE = 4;
    public static final int SIXTH_CODE = 5;
    public static final IndexedConstant FIRST = new IndexedConstant(0);
    public static final IndexedConstant SECOND = new IndexedConstant(1);
    public static final IndexedConstant THIRD = new IndexedConstant(2);
    public static final IndexedConstant FOURTH = new IndexedConstant(3);
    public static final IndexedConstant FIFTH = new IndexedConstant(4);
    public static final IndexedConstant SIXTH = new IndexedConstant(5);
    private int code = 0;

    private IndexedConstant(int code) {
        this.code = code;
    }

    /**
     * Returns the shared instance for codes 0 to 5, so fromCode(FIRST_CODE) == FIRST. Any other
     * code, such as 6 or -1, throws IndexOutOfBoundsException.
     */
    public static final IndexedConstant fromCode(int code) throws IndexOutOfBoundsException {
        switch(code) {
            case 0:
                return FIRST;
            case 1:
                return SECOND;
            case 2:
                return THIRD;
            case 3:
                return FOURTH;
            case 4:
                return FIFTH;
            case 5:
                return SIXTH;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public int getCode() {
        return code;
    }
}
