/*
 * Mutable state for one conversion run: area and line records, a nested ChartState, scale factors,
 * style and layout flags, counters and three char buffers. The constructor creates every object
 * and buffer, so none is null until reassigned.
 */
package com.dranetor.threedg.converter;

class ConversionState
{

    LineInstRec lineRecord;
    AreaInstRec areaRecord;
    AreaInstRec fillRecord;
    AreaInstRec borderRecord;
    ChartState context;
    boolean dirty;
    boolean clipped;
    boolean hasLabels;
    double scaleX;
    double scaleY;
    boolean locked;
    boolean rotated;
    boolean stacked;
    boolean reversed;
    char buffer[];
    char tempBuffer[];
    char outBuffer[];
    boolean bold;
    boolean italic;
    boolean underline;
    int lineCount;
    int pageCount;
    int columnIndex;
    int rowIndex;
    boolean valid;
    int flags;

    ConversionState()
    {
        lineRecord = new LineInstRec();
        areaRecord = new AreaInstRec();
        fillRecord = new AreaInstRec();
        borderRecord = new AreaInstRec();
        context = new ChartState();
        // The three buffers start at 64 chars each. Code writing longer content must replace them
        // with larger arrays.
        buffer = new char[64];
        tempBuffer = new char[64];
        outBuffer = new char[64];
    }
}
