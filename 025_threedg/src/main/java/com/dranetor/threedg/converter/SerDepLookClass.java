/*
 * Record whose lineInst and chartState start null, while counters and lineState are created
 * eagerly in the constructor. The index and flags start at Java defaults.
 */
package com.dranetor.threedg.converter;

class SerDepLookClass {

    LineInstRec lineInst;

    ChartState chartState;

    RangeCounters counters;

    boolean active;

    int index;

    boolean ready;

    LineState lineState;

    SerDepLookClass() {
        this.lineInst = null;
        this.chartState = null;
        this.counters = new RangeCounters();
        this.lineState = new LineState();
    }
}
