/*
 * Justification options with one shared instance per code: 0 left, 1 center, 2 right, 3 justify.
 * The private constructor keeps these four the only instances, so fromValue results compare by
 * identity.
 */
package com.dranetor.reports.reportdefinition;

/**
 * An enum class for justification options.
 */
public final class PositionKind2
{
    public static final int LEFT       = 0;
    public static final int CENTER     = 1;
    public static final int RIGHT      = 2;
    public static final int JUSTIFY    = 3;

    public static final PositionKind2 LEFT_VALUE        = new PositionKind2(0);
    public static final PositionKind2 CENTER_VALUE      = new PositionKind2(1);
    public static final PositionKind2 RIGHT_VALUE       = new PositionKind2(2);
    public static final PositionKind2 JUSTIFY_VALUE     = new PositionKind2(3);

    private int value = 0;

    private PositionKind2(int option)
    {
        value = option;
    }

    /**
     * The int constants double as codes here, so fromValue(CENTER) returns CENTER_VALUE, whose
     * getValue gives 1; any other code, such as 4, throws.
     */
    public static final PositionKind2 fromValue(int option) throws IndexOutOfBoundsException
    {
        switch (option)
        {
        case 0:
            return LEFT_VALUE;
        case 1:
            return CENTER_VALUE;
        case 2:
            return RIGHT_VALUE;
        case 3:
            return JUSTIFY_VALUE;

        default:
            throw new IndexOutOfBoundsException();
        } // End of switch(option) statement
    }

    public int getValue()
    {
        return value;
    }

}
