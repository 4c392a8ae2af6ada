package com.dranetor.threedg.converter;

/**
 * The scale record of one axis as the graph file stores it (record 6024): the scale type, the
 * value range and whether each end is automatic, the major and minor steps, the direction and
 * origin, and the logarithmic and show-zero flags. Fields start at zero and false.
 */
class AxisScale
{
    int scaleType;
    double minValue;
    double maxValue;
    boolean autoMin;
    int divisions;
    boolean autoMax;
    int minorDivisions;
    boolean autoStep;
    double majorStep;
    double minorStep;
    int direction;
    int origin;
    boolean logScale;
    boolean showZero;
}
