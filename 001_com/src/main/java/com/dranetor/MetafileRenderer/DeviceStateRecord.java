/*
 * Validation reads and discards a bounds rectangle, and playback runs three path calls on the
 * device context in a fixed order.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

// Ends the current path, fills it, then discards it.
class DeviceStateRecord extends EMFRecord {

    boolean validate(Metafile metafile) {
        try {
            this.readRectangle32Ext(true);
            return true;
        }
        catch (IOException exception) {
            return false;
        } 
    } 

    public boolean play(DeviceContext deviceContext, int playState) {
        deviceContext.endPath();
        // The fill sits between ending and discarding the path, so abortPath drops it only after
        // it is used.
        deviceContext.fillPath();
        deviceContext.abortPath();
        return true;
    } //play

}
