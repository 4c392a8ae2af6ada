/*
 * Fixed set of UndoManager phases, each tied to an int: IDLE while recording, UNDOING or REDOING
 * while replaying a stack, RECOVERING while rolling back. UndoManager compares state by reference
 * and switches on getValue; the private constructors keep these four the only instances.
 */
package com.dranetor.undomanager;

public final class UndoState
{
    public static final int IDLE_VALUE = 0;
    public static final int UNDOING_VALUE = 1;
    public static final int REDOING_VALUE = 2;
    public static final int RECOVERING_VALUE = 3;

    public static final UndoState IDLE = new UndoState(IDLE_VALUE);
    public static final UndoState UNDOING = new UndoState(UNDOING_VALUE);
    public static final UndoState REDOING = new UndoState(REDOING_VALUE);
    public static final UndoState RECOVERING = new UndoState(RECOVERING_VALUE);

    private int value = 0;

    /**
     * Not used.
     */
    private UndoState()
    {
    }

    /**
     * Each instance is associated with an int.
     */
    private UndoState(int value)
    {
        this.value = value;
    }

    /**
     * Maps an int back to its constant; values outside zero to three throw
     * IndexOutOfBoundsException.
     */
    public static UndoState fromValue(int value)
    {
        switch (value)
        {
            case IDLE_VALUE: return IDLE;
            case UNDOING_VALUE: return UNDOING;
            case REDOING_VALUE: return REDOING;
            case RECOVERING_VALUE: return RECOVERING;
            default: throw new IndexOutOfBoundsException();
        }
    }

    public int getValue()
    {
        return value;
    }
}
