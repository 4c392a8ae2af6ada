/*
 * Holds shared chart constants: two ratio values, chart type codes 0 to 2 and alignment codes 0 to
 * 6. Each instance also carries its own row and column counts, and every ChartState gets a fresh
 * copy.
 */
package com.dranetor.threedg.converter;

class ChartConstants
{

    ChartConstants()
    {
    }

    public static final double DEFAULT_RATIO = 0.17000000000000001D;
    public static final double MIN_RATIO = 0.11D;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_BAR = 1;
    public static final int TYPE_LINE = 2;
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int ALIGN_JUSTIFY = 3;
    public static final int ALIGN_TOP = 4;
    public static final int ALIGN_BOTTOM = 5;
    public static final int ALIGN_MIDDLE = 6;
    int rowCount;
    int columnCount;
}
