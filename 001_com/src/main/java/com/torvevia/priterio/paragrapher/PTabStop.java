/*
 * Holds an immutable tab stop position and alignment, plus a mutable direction flag that defaults
 * to true and is passed to the alignment to obtain the stop's SpacingMode.
 */
package com.torvevia.priterio.paragrapher;

public final class PTabStop
{
    private final int xOffset;
    private final PLogicalTabAlignment alignment;

    public PTabStop(int xOffset, PLogicalTabAlignment alignment)
    {
        this.xOffset = xOffset;
        this.alignment = alignment;
    }

    public int getXOffset()
    {
        return xOffset;
    }

    public PLogicalTabAlignment getLogicalTabAlignment()
    {
        return alignment;
    }

    private boolean leftToRight = true;

    void setLeftToRight(boolean leftToRight)
    {
        this.leftToRight = leftToRight;
    }

    SpacingMode getTabPlacement()
    {
        return alignment.toTabPlacement(leftToRight);
    }
}
