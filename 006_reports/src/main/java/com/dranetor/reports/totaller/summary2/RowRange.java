package com.dranetor.reports.totaller.summary2;

/**
 * A run of rows: the first row and how many rows follow it (the end is start + length, exclusive).
 */
public class RowRange
{
    private final int start;

    private final int length;

    public RowRange(int start, int length)
    {
        this.start = start;
        this.length = length;
    }

    public int getStart()
    {
        return this.start;
    }

    public int getLength()
    {
        return this.length;
    }
}
