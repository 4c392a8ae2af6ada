/*
 * Defines the four tab alignments as fixed instances compared by identity, and translates each one
 * into the SpacingMode that tab units and tab stops branch on.
 */
package com.torvevia.priterio.paragrapher;

/**
 * A logical tab alignment: an alignment relative to the writing direction
 * rather than to a specific horizontal side, such as left.
 */
public class PLogicalTabAlignment
{
    public static final PLogicalTabAlignment leading = new PLogicalTabAlignment(0);
    public static final PLogicalTabAlignment centred = new PLogicalTabAlignment(1);
    public static final PLogicalTabAlignment trailing = new PLogicalTabAlignment(2);
    public static final PLogicalTabAlignment decimal = new PLogicalTabAlignment(3);

    private int value;

    private PLogicalTabAlignment(int value)
    {
        this.value = value;
    }

    /**
     * Leading yields MEDIUM left to right and NONE right to left, trailing the reverse, centred
     * always LOW and decimal always HIGH. The private constructor allows only the four constants,
     * so the final branch is not reached.
     */
    SpacingMode toTabPlacement(boolean rightToLeft)
    {
        if (this == leading)
        {
            return rightToLeft ? SpacingMode.NONE : SpacingMode.MEDIUM;
        }
        else if (this == centred)
        {
            return SpacingMode.LOW;
        }
        else if (this == trailing)
        {
            return rightToLeft ? SpacingMode.MEDIUM : SpacingMode.NONE;
        }
        else if (this == decimal)
        {
            return SpacingMode.HIGH;
        }
        else
        {
            assert false;
            return SpacingMode.NONE;
        }
    }
}
