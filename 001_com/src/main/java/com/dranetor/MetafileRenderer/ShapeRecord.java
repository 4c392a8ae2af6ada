/*
 * Play forwards the inherited xPos and yPos to setCurrentPoint and always returns true.
 */
package com.dranetor.MetafileRenderer;

// Sets the current point.
class ShapeRecord extends PairBaseRecord {
    public boolean play(DeviceContext deviceContext, int playState) {
        deviceContext.setCurrentPoint(this.xPos, this.yPos);
        return true;
    } 

}
