/*
 * Public record of an origin and extent as integer triples, with top, right and bottom edges and a
 * series and item index.
 */
package com.dranetor.threedg.converter.elements;

import com.dranetor.threedg.converter.IntTriple;

public class BoundsInfo
{
    public IntTriple origin = new IntTriple();
    public IntTriple extent = new IntTriple();
    public int top;
    public int right;
    public int bottom;
    public int seriesIndex;
    public int index;
}
