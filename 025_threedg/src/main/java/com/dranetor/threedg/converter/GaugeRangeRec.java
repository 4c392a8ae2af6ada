/*
 * Record of an area instance, a visibility flag and min/max doubles.
 */
package com.dranetor.threedg.converter;

class GaugeRangeRec {

    AreaInstRec area;

    boolean visible;

    double minValue;

    double maxValue;

    GaugeRangeRec() {
        this.area = new AreaInstRec();
    }
}
