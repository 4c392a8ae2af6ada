/*
 * Plain integer holder; ChartTypeTable.updateAccumulator shifts a rectangle by offsetX and offsetY
 * when enabled is nonzero.
 */
package com.dranetor.threedg.converter;

class AccumulatorState
{

    int enabled;
    
    int offsetX;
    int offsetY;
    
    int width;
    int height;
    
    int scaleX;
    
    int scaleY;
    
    int gap;
    
    int count;
    
    int extraX;
    int extraY;

}
