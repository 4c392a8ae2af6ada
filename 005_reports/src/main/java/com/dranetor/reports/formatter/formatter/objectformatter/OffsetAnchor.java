/*
 * Adds to FormatState2 a final isLast flag fixed at construction.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

class OffsetAnchor extends FormatState2
{

    public final boolean isLast;

    public OffsetAnchor(int value, FormatState2 previous, boolean isLast)
    {
        super(value, previous);
        this.isLast = isLast;
    }
}
