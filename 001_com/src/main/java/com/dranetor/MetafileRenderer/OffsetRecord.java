/*
 * Two signed 16-bit values are read with y before x, and play passes them to translateClipPoint in
 * x, y order.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

// Translates the clip point by an offset stored as y, then x.
class OffsetRecord extends WMFRecord {
    int x;
    int y;


    boolean validate(Metafile metafile) {
        try {
            // Reading y first follows the stored order; swapping these lines would transpose the
            // offset, so stored values 5 then 7 would give x = 5 and y = 7.
            this.y = this.readInt16s();
            this.x = this.readInt16s();
            return true;
        }
        catch (IOException exception) {
            return false;
        } 
    }

    public boolean play(DeviceContext deviceContext, int playState) {
        return deviceContext.translateClipPoint(this.x, this.y);
    } //play

    public String describe() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(x).append(", ");
        buffer.append(y);
        return buffer.toString();
    } //describe

}
