package com.dranetor.reports.formatter.formatter.objectformatter;

/**
 * A cut state that also records whether the cut is the last one: the remainder below it holds
 * no more text (a cut below the text, or any cut of a piece that already continues one).
 * isLast is fixed at construction. The 005 copy of this class is OffsetAnchor.
 */
public class SubreportState extends FormattedObjectState
{

    public final boolean isLast;

    public SubreportState(int cutPosition, FormattedObjectState parent, boolean isLast)
    {
        super(cutPosition, parent);
        this.isLast = isLast;
    }
}
