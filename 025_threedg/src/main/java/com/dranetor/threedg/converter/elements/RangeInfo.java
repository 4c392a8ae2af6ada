/*
 * Public record of an axis range: its minimum and maximum as integer triples, with the axis,
 * count, step, first and last positions and flags.
 */
package com.dranetor.threedg.converter.elements;

import com.dranetor.threedg.converter.IntTriple;

public class RangeInfo
{
    public IntTriple min = new IntTriple();
    public IntTriple max = new IntTriple();
    public int axis;
    public int count;
    public int step;
    public int first;
    public int last;
    public int flags;
}
