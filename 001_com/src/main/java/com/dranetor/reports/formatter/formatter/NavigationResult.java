/*
 * Immutable holder pairing a report context node with an index and a depth, all set once by the
 * constructor and read through public final fields.
 */
package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.dataengine.IReportContextNode;

public class NavigationResult
{
    public NavigationResult(IReportContextNode node,
                            int                index,
                            int                depth)
    {
        this.node = node;
        this.index = index;
        this.depth = depth;
    }
    
    public final IReportContextNode node;
    public final int                index;
    public final int                depth;
}
