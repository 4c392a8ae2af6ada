/*
 * Public record of one series: its id, point count, type, flags, colour index, eight integer
 * values and attached data.
 */
package com.dranetor.threedg.converter.elements;

public class SeriesEntry
{
    public int seriesId;
    public int pointCount;
    public int type;
    public int flags;
    public int colorIndex;
    public int[] values = new int[ 8 ];
    public Object data;
}
