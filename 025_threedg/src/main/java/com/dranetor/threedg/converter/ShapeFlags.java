package com.dranetor.threedg.converter;

/**
 * Holds a boolean flag, three axis flag integers and a kind code.
 */
class ShapeFlags
{

    ShapeFlags()
    {
    }

    boolean flag;
    int xFlag;
    int zFlag;
    int yFlag;
    int kind;
}
