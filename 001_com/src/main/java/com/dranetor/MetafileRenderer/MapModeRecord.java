/*
 * An unsigned 16-bit map mode is read in validate and handed to setMapUnits in play, which returns
 * that call's result.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

// Sets the map units of the device context.
class MapModeRecord extends WMFRecord {
    int mapMode;


    boolean validate(Metafile metafile) {
        try {
            // The read is unsigned, so the stored value lies between 0 and 65535 and is never
            // negative.
            this.mapMode = this.readInt16u();
            return true;
        }
        catch (IOException exception) {
            return false;
        } 
    }

    public boolean play(DeviceContext deviceContext, int playState) {
        return deviceContext.setMapUnits(this.mapMode);
    } //play

    public String describe() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(mapMode);

        return buffer.toString();
    } //describe

}
