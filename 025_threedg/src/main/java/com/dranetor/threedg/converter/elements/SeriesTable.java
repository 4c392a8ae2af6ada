/*
 * Holds series entries in a six-slot array, with size and series count kept as separate fields.
 */
package com.dranetor.threedg.converter.elements;

public class SeriesTable
{
    public int size;
    public int seriesCount;
    /**
     * All six slots are null until entries are stored.
     */
    public SeriesEntry[] entries = new SeriesEntry[ 6 ];
}
