/*
 * A plain mutable record of chart display switches, padding, counts, X and Y scale factors and
 * font size, with no behavior.
 */
package com.dranetor.threedg.converter;

public class ChartMetrics
{

    boolean showAxes;
    boolean showLabels;
    boolean showGrid;
    boolean showLegend;
    boolean showTitle;
    boolean showBorder;
    int padding;
    int rowCount;
    int columnCount;
    int lineCount;
    double scaleY;
    double scaleX;
    int fontSize;
    boolean visibleFlag;
}
