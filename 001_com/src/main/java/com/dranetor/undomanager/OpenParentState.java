/*
 * Fixed set of open-parent states, each tied to an int; the private constructors stop new values
 * being made, so constants can be compared by reference. UndoManager reports DISABLED while
 * disabled and otherwise asks its open unit, and ParentUndoUnit always answers NONE.
 */
package com.dranetor.undomanager;

public final class OpenParentState
{
    public static final int NONE_VALUE = 0;
    public static final int ACTIVE_VALUE = 1;
    public static final int OPEN_VALUE = 2;
    public static final int FINISHING_VALUE = 3;

    public static final OpenParentState NONE = new OpenParentState(NONE_VALUE);
    public static final OpenParentState ACTIVE = new OpenParentState(ACTIVE_VALUE);
    public static final OpenParentState DISABLED = new OpenParentState(ACTIVE_VALUE);
    public static final OpenParentState OPEN = new OpenParentState(OPEN_VALUE);
    public static final OpenParentState FINISHING = new OpenParentState(FINISHING_VALUE);

    private int value = 0;

    /**
     * Private so only predifed enums can be created.
     */
    private OpenParentState()
    {
    }

    /**
     * Each instance is associated with an int.
     */
    private OpenParentState(int value)
    {
        this.value = value;
    }

    /**
     * Maps an int back to its constant; any value outside zero to three throws
     * IndexOutOfBoundsException.
     */
    public static OpenParentState fromValue(int value)
    {
        switch (value)
        {
            case NONE_VALUE: return NONE;
            case ACTIVE_VALUE: return DISABLED;
            case OPEN_VALUE: return OPEN;
            case FINISHING_VALUE: return FINISHING;
            default: throw new IndexOutOfBoundsException();
        }
    }

    public int getValue()
    {
        return value;
    }
}
