package com.dranetor.threedg.converter;

/**
 * The working state of a chart, made of counters, mode and index integers plus nested option,
 * range, constant and area and line record objects. The constructor creates all five nested
 * objects, so each state owns separate instances that are never null right after construction and
 * are not shared with other states.
 */
class ChartState
{

    ChartState()
    {
        chartOptions = new ChartOptions();
        rangeInfo = new RangeInfo();
        chartConstants = new ChartConstants();
        areaRecord = new AreaInstRec();
        lineRecord = new LineInstRec();
    }

    ChartOptions chartOptions;
    int gapSize;
    int kind;
    int colorCount;
    int nullCount;
    int newCount;
    int groupCount;
    int jumpCount;
    int emptyCount;
    int intValue;
    int charCount;
    int rowIndex;
    int endIndex;
    int byteCount;
    RangeInfo rangeInfo;
    int fillIndex;
    int drawMode;
    int joinMode;
    int tryCount;
    ChartConstants chartConstants;
    AreaInstRec areaRecord;
    LineInstRec lineRecord;
    int otherCount;
    int categoryCount;
    int borderWidth;
}
