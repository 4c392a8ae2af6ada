/*
 * Holds a mutable bundle of four int fields, two Rect values and a set of nested records, all
 * package-visible so converter code reads and writes them directly. The constructor zeroes the
 * ints and gives every reference field its own new instance, so no field starts null and no two
 * records share a nested object.
 */
package com.dranetor.threedg.converter;

public class AnodeInfoRec {

    int startCount;

    int endCount;

    int step;

    Rect bounds;

    Rect frame;

    ChartState state;

    AreaInstRec areaInst;

    LineInstRec lineInst;

    int mode;

    Marker marker;

    PointSet points;

    DataPoint dataPoint;

    Placeholder placeholder;

    ElementRecord element;

    PointInfo pointInfo;

    IndexHolder indexHolder;

    public AnodeInfoRec() {
        this.startCount = 0;
        this.endCount = 0;
        this.step = 0;
        this.bounds = new Rect();
        this.frame = new Rect();
        this.state = new ChartState();
        this.areaInst = new AreaInstRec();
        this.lineInst = new LineInstRec();
        this.mode = 0;
        this.marker = new Marker();
        this.points = new PointSet();
        this.dataPoint = new DataPoint();
        this.placeholder = new Placeholder();
        this.element = new ElementRecord();
        this.pointInfo = new PointInfo();
        this.indexHolder = new IndexHolder();
    }
}
