package com.dranetor.reports.formatter.formatter.objectformatter;

import java.util.List;

/**
 * What a column formatter's layout steps pass along while they place the column's children: the
 * footer and the objects kept for the bottom, whether special objects are placed in line, and the
 * running top, height and width of the column.
 */
class ColumnFormatterPositioningInfo
{
    IFormattedObject footer;

    List<IFormattedObject> bodyObjects;

    boolean special;

    int currentTop;

    int columnHeight;

    int columnWidth;

    boolean footerPlaced = false;

    ColumnFormatterPositioningInfo(IFormattedObject footer, List<IFormattedObject> bodyObjects, boolean special,
            int currentTop, int columnHeight, int columnWidth)
    {
        this.footer = footer;
        this.bodyObjects = bodyObjects;
        this.special = special;
        this.currentTop = currentTop;
        this.columnHeight = columnHeight;
        this.columnWidth = columnWidth;
    }
}
