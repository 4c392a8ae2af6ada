package com.dranetor.reports.formatter.formatter.objectformatter;

/**
 * isLast is fixed at construction.
 */
class OffsetAnchor extends Anchor
{

    public final boolean isLast;

    public OffsetAnchor(int value, Anchor previous, boolean isLast)
    {
        super(value, previous);
        this.isLast = isLast;
    }
}
