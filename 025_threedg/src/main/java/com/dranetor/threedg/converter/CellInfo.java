/*
 * Grid cell record with spans, row and column index, size, position and its own ChartOptions.
 */
package com.dranetor.threedg.converter;

class CellInfo
{
    int rowSpan;
    int colSpan;
    int rowIndex;
    int colIndex;

    int width;
    int height;

    int x;
    int y;

    ChartOptions options = new ChartOptions();
}
