/*
 * Four-int rectangle whose width and height are absolute edge differences, so inverted edges still
 * give positive sizes.
 */
package com.dranetor.threedg.converter;

class Rect {

    public int left;

    public int top;

    public int right;

    public int bottom;

    public int getWidth() {
        // Absolute difference, so left 10 and right 4 give width 6, just as left 4 and right 10
        // do.
        return Math.abs(left-right);
    }


    public int getHeight() {
        return Math.abs(top-bottom);
    }
}
