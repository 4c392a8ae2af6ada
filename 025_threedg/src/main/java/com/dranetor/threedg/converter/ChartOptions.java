package com.dranetor.threedg.converter;

import com.dranetor.threedg.converter.elements.SeriesTable;

/**
 * A package-private record of chart options: an auto-scale switch, an optional series table and
 * integer range, step, limit, tick, label and index settings. It also defines three named integer
 * constants.
 */
class ChartOptions
{

    public static final int UNSET_VALUE = 9999;
    public static final int DEFAULT_LIMIT = 1000;
    public static final int MAX_LIMIT = 1999;

    ChartOptions()
    {
        // The series table starts out null, so readers must check it before use.
        cAxis = null;
    }

    boolean autoScale;
    SeriesTable cAxis;
    int minValue;
    int maxValue;
    int stepValue;
    int lowerLimit;
    int upperLimit;
    int tickCount;
    int labelCount;
    int startIndex;
    int endIndex;
}
