/*
 * Validate reads a region size, then a combine mode, then a region only when the size is positive.
 * Play later hands the stored area and mode to combineClip, so validate must run first.
 */
package com.dranetor.MetafileRenderer;

import java.awt.geom.Area;
import java.io.IOException;

// Combines a region with the clipping region using the given mode.
class ClipRegionRecord2 extends EMFRecord {
    private Area area;
    private int mode;

    boolean validate(Metafile metafile) {

        try {
            // Get the data size
            int regionSize = this.readInt32s();

            // Get the mode
            this.mode = this.readInt32s();
            // A size of zero or less leaves area null, and play then passes that null to
            // combineClip together with the mode.
            if (regionSize > 0)
                this.area = this.readRegion();
            return true;
        }
        catch (IOException exception) {
            return false;
        } 
    } 

    public boolean play(DeviceContext deviceContext, int playState) {

        return deviceContext.combineClip(this.area, this.mode);

    } 

    public String describe() {
        StringBuffer buffer = new StringBuffer();
        // Only the bounding box of the area is printed, or null when no region was read.
        buffer.append(area == null ? null : area.getBounds());
        buffer.append(", ").append(this.mode);
        return buffer.toString();
    } 

}
