/*
 * Holds a totaller with a group index and a summary index. Its fields are final and set only by
 * the constructor.
 */
package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.totaller.Totaller;

public class TotalerReference
{

    public final Totaller totaler;
    public final int groupIndex;
    public final int summaryIndex;

    public TotalerReference(Totaller totaler, int groupIndex, int summaryIndex)
    {
        super();
        this.totaler = totaler;
        this.groupIndex = groupIndex;
        this.summaryIndex = summaryIndex;
    }

}
