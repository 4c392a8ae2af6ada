package com.dranetor.threedg.converter;

/**
 * Ties an instance index to its area and line records.
 */
class InstanceRecord
{

    int instIndex;
    AreaInstRec areaInst;
    LineInstRec lineInst;
}
