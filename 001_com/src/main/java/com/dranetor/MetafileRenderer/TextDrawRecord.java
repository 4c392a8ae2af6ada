package com.dranetor.MetafileRenderer;

// Moves the pen location.
class TextDrawRecord extends CoordinateRecord {
    public boolean play(DeviceContext deviceContext, int playState) {
        deviceContext.movePenLocation(this.secondValue, this.firstValue);
        return true;
    } 

}
