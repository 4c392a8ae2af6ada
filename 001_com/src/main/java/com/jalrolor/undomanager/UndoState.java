/*
 * The four modes of UndoManager, each with an int code that its switches use. While UNDOING,
 * recordUnit files new units on the redo stack. While REDOING it files them on the undo stack, and
 * while IDLE it clears the redo stack first. While PERFORMING it ignores them.
 */
package com.jalrolor.undomanager;

public final class UndoState  {

    public static final int NONE_CODE = 0;

    public static final int UNDO_CODE = 1;

    public static final int REDO_CODE = 2;

    public static final int PERFORM_CODE = 3;

    public static final UndoState IDLE = new UndoState(NONE_CODE);

    public static final UndoState UNDOING = new UndoState(UNDO_CODE);

    public static final UndoState REDOING = new UndoState(REDO_CODE);

    public static final UndoState PERFORMING = new UndoState(PERFORM_CODE);

    private int value = 0;

    private UndoState() {
    }

    private UndoState(int value) {
        this.value = value;
    }

    /**
     * Codes 0 to 3 map to IDLE, UNDOING, REDOING and PERFORMING; any other code throws
     * IndexOutOfBoundsException.
     */
    public static UndoState fromValue(int value) {
        switch (value) {
            case NONE_CODE:
                return IDLE;

            case UNDO_CODE:
                return UNDOING;

            case REDO_CODE:
                return REDOING;

            case PERFORM_CODE:
                return PERFORMING;

            default:
                throw new IndexOutOfBoundsException();
            }
    }

    public int getValue() {
        return this.value;
    }
}
