/*
 * Plain holder grouping a list of items with a bounded flag and three integer measures (offset,
 * length and extent), all set by the constructor and exposed as public mutable fields.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import java.util.List;

public class ItemSpan
{
    public List items = null;
    public boolean bounded = false;

    public int offset = 0;

    public int length = 0;

    public int extent = 0;

    public ItemSpan(List items,
                    boolean bounded,
                    int offset,
                    int length,
                    int extent)
    {
        this.items = items;
        this.bounded = bounded;
        this.offset = offset;
        this.length = length;
        this.extent = extent;
    }
}
