/*
 * Mutable result of laying out one object: overflow position, flags and placements, reused across
 * calls through reset.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

public class LayoutOutcome
{

    public FormatState overflowPosition = null;
    public boolean keepOnPage = false;
    public boolean forcePlace = false;
    public boolean suppressed = false;
    public boolean isLast = false;
    public PendingBreak.PositionPair placement = null;

    public FormatState resultPosition = null;

    public void reset()
    {
        overflowPosition = null;
        keepOnPage = false;
        forcePlace = false;
        suppressed = false;
        isLast = false;
        resultPosition = null;
    }

    /**
     * True when placement is forced or an overflow position was recorded, even if no other flag is
     * set.
     */
    public boolean hasPendingFormat()
    {
        return forcePlace || overflowPosition != null;
    }

}
