/*
 * Mutable record of four ints plus a ChartOptions and a BorderStyle, both created in the
 * constructor, so neither starts null.
 */
package com.dranetor.threedg.converter;

class LineInstRec {

    ChartOptions options;

    int first;

    int second;

    int third;

    int fourth;

    BorderStyle border;

    LineInstRec() {
        this.options = new ChartOptions();
        this.border = new BorderStyle();
    }
}
