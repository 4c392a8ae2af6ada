/*
 * Play forwards the inherited xPos and yPos to movePenLocation and returns true whatever that call
 * does.
 */
package com.dranetor.MetafileRenderer;

// Moves the pen location.
class TextDrawRecord extends PairBaseRecord {
    public boolean play(DeviceContext deviceContext, int playState) {
        deviceContext.movePenLocation(this.xPos, this.yPos);
        return true;
    } 

}
