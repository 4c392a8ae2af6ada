/*
 * Mutable record of four ints plus a ChartOptions and a RangeInfo, both created in the
 * constructor, so neither starts null.
 */
package com.dranetor.threedg.converter;

class AreaInstRec {

    ChartOptions options;

    int first;

    int second;

    int third;

    int fourth;

    RangeInfo range;

    AreaInstRec() {
        this.options = new ChartOptions();
        this.range = new RangeInfo();
    }
}
