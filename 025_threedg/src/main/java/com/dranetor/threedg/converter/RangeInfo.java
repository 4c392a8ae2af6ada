package com.dranetor.threedg.converter;

/**
 * Holds a range: start and end indices, a step count and start and end values.
 */
class RangeInfo
{

    int startIndex;
    int endIndex;
    int stepCount;
    int startValue;
    int endValue;
}
