package com.dranetor.threedg.converter;

/**
 * Holds start and end counters and three index fields.
 */
class RangeCounters
{

    int startCount;
    int endCount;
    int idx;
    int nextIdx;
    int catIdx;
}
