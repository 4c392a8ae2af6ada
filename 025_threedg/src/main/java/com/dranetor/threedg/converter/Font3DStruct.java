/*
 * Mutable record of integer size and spacing values, boolean style flags, charset and pitch. Only
 * the ChartState is created by the constructor; every other field starts at its Java default.
 */
package com.dranetor.threedg.converter;

class Font3DStruct {

    int height;

    int width;

    int weight;

    int angle;

    int spacing;

    int ascent;

    int descent;

    int leading;

    boolean bold;

    boolean italic;

    boolean underline;

    boolean strikeout;

    ChartState state;

    boolean outline;

    int charset;

    int pitch;

    Font3DStruct() {
        this.state = new ChartState();
    }
}
