/*
 * One content line, with separately indexed colour cells and data cells, each bounded by its own
 * count, plus the line's height, y offset and number.
 */
package com.dranetor.reports.formattedcontentmodel;

public interface IFCMContentLine
{
    public abstract int getColourCellCount();

    public abstract IFCMCellInfo getColourCellByIndex(int i);

    public abstract int getDataCellCount();

    public abstract IFCMCellInfo getDataCellByIndex(int i);

    public abstract int getHeight();

    public abstract int getYOffset();

    public abstract int getLineNo();
}
