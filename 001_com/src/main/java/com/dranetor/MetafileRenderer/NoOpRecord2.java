/*
 * Validation consumes one unsigned 16-bit value without storing it, and play clears the clip path
 * by passing null.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

// Skips one value and clears the clip path.
class NoOpRecord2 extends WMFRecord {
    boolean validate(Metafile metafile) {
        try {
            // The value is read only to move past it and is then discarded.
            this.readInt16u();
            return true;
        }
        catch (IOException exception) {
            return false;
        } 
    } 

    public boolean play(DeviceContext deviceContext, int playState) {
        return deviceContext.setClipPath(null);
    } 

}
