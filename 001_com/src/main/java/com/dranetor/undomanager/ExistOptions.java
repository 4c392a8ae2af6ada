package com.dranetor.undomanager;

/**
 * This is an enumerator used as a parameter in {@link UndoUnits#containsUnit
 * containsUnit(...)} to choose between a shallow or deep search
 */
public final class ExistOptions
{
    /**
     * The int values are what fromValue accepts; any other value throws IndexOutOfBoundsException.
     */
    public static final int SHALLOW_VALUE = 1;
    public static final int DEEP_VALUE = 2;

    public static final ExistOptions SHALLOW = new ExistOptions(SHALLOW_VALUE);
    public static final ExistOptions DEEP = new ExistOptions(DEEP_VALUE);

    private int value = 0;

    /**
     * Not used.
     */
    private ExistOptions()
    {
    }

    /**
     * Each instance is associated with an int.
     */
    private ExistOptions(int value)
    {
        this.value = value;
    }

    /**
     * Maps an int back to the shared instance, so callers may compare the result with == against
     * SHALLOW or DEEP.
     */
    public static ExistOptions fromValue(int value)
    {
        switch (value)
        {
            case SHALLOW_VALUE: return SHALLOW;
            case DEEP_VALUE: return DEEP;
            default: throw new IndexOutOfBoundsException();
        }
    }

    public int getValue()
    {
        return value;
    }
}
