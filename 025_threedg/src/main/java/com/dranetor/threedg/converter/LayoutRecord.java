package com.dranetor.threedg.converter;

/**
 * Layout values stored as shorts (origin, width, height, depth, margin) plus two visibility flags.
 */
class LayoutRecord
{

    short originX;
    short width;
    short height;
    boolean visible;
    boolean shown;
    short depth;
    short margin;
}
