/*
 * Play uses the arc bounds, start and end inherited from ArcBaseRecord.
 */
package com.dranetor.MetafileRenderer;

// Fills and outlines a chord.
class PaintRectRecord extends ArcBaseRecord {

    public boolean play(DeviceContext deviceContext, int playState) {

        // Filling comes first so that the outline drawn next lies on top of the fill.
        deviceContext.fillArcChord(this.arcBounds, this.arcStart, this.arcEnd, true);
        deviceContext.drawArcChord(this.arcBounds, this.arcStart, this.arcEnd, true, false);
        return true;
    } 


}
