package com.dranetor.MetafileRenderer;

// Sets the current point.
class ShapeRecord extends CoordinateRecord {
    public boolean play(DeviceContext deviceContext, int playState) {
        // The coordinates are passed as second value, then first value.
        deviceContext.setCurrentPoint(this.secondValue, this.firstValue);
        return true;
    } 

}
