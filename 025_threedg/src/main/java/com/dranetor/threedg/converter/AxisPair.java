/*
 * Groups two integer axis values with two IntTriple objects, which the constructor creates so they
 * start non-null.
 */
package com.dranetor.threedg.converter;

class AxisPair
{

    int axisX;
    
    int axisY;
    
    IntTriple firstAxis; 
    
    IntTriple secondAxis;

    AxisPair()
    {
        firstAxis = new IntTriple();
        secondAxis = new IntTriple();
    }

}
