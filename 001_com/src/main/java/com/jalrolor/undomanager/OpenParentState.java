/*
 * Fixed set of states for an open parent unit, each tied to an int code. The constructors are
 * private, so only these constants exist, and code compares them by reference. UndoManager reports
 * DISABLED when it is turned off and CLOSED when no parent is open.
 */
package com.jalrolor.undomanager;

public final class OpenParentState  {

    public static final int CLOSED_CODE = 0;

    public static final int OPEN_CODE = 1;

    public static final int OPENING_CODE = 2;

    public static final int UNKNOWN_CODE = 3;

    public static final OpenParentState CLOSED = new OpenParentState(
            CLOSED_CODE);

    public static final OpenParentState OPEN = new OpenParentState(OPEN_CODE);

    /**
     * DISABLED carries the same code as OPEN, so getValue returns 1 for both and only a reference
     * comparison tells them apart.
     */
    public static final OpenParentState DISABLED = new OpenParentState(
            OPEN_CODE);

    public static final OpenParentState OPENING = new OpenParentState(
            OPENING_CODE);

    public static final OpenParentState UNKNOWN = new OpenParentState(
            UNKNOWN_CODE);

    private int value = 0;

    private OpenParentState() {
    }

    private OpenParentState(int value) {
        this.value = value;
    }

    /**
     * Codes 0 to 3 map to constants; code 1 yields DISABLED. Any other code throws
     * IndexOutOfBoundsException.
     */
    public static OpenParentState fromValue(int value) {
        switch (value) {
            case CLOSED_CODE:
                return CLOSED;

            case OPEN_CODE:
                return DISABLED;

            case OPENING_CODE:
                return OPENING;

            case UNKNOWN_CODE:
                return UNKNOWN;

            default:
                throw new IndexOutOfBoundsException();
            }
    }

    public int getValue() {
        return this.value;
    }
}
