/*
 * Mutable label layout state holding position, size, font flags, alignment and three
 * RangeCounters; the constructor creates the RangeCounters, and the other fields start at zero or
 * false.
 */
package com.dranetor.threedg.converter;

class LabelState
{

    int x;
    int y;
    int width;
    int height;
    
    boolean bold;
    boolean italic;
    
    int align;
    boolean underline;
    boolean hidden;
    
    RangeCounters rangeA;
    RangeCounters rangeB;
    RangeCounters rangeC;
    
    boolean rotated;
    
    int fontSize;
    
    int padding;
    
    LabelState()
    {
        rangeA = new RangeCounters();
        rangeB = new RangeCounters();
        rangeC = new RangeCounters();
    }

}
