package com.dranetor.threedg.converter;

/**
 * Holds record length, start, end and maximum index shorts, plus a validity flag.
 */
class RecordHeader
{

    short variableLen;
    short fixedLen;
    boolean valid;
    short maxIdx;
    short varStart;
    short fixedStart;
    short varEnd;
}
