package com.dranetor.MetafileRenderer;

// Sets the origin of the device context.
class ObjectRecord extends PointBaseRecord {
    public boolean play(DeviceContext deviceContext, int playState) {
        // The whole location becomes the origin.
        deviceContext.setOrigin(this.point);
        return true;
    } 

}
