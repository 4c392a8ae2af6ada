/*
 * Play passes the inherited arc bounds, start and end to drawArcOpen with both flags true.
 */
package com.dranetor.MetafileRenderer;

// Draws an open arc.
class RoundRectRecord2 extends ArcBaseRecord {

    public boolean play(DeviceContext deviceContext, int playState) {
        deviceContext.drawArcOpen(this.arcBounds, this.arcStart, this.arcEnd, true, true);
        return true;
    } //play

}
