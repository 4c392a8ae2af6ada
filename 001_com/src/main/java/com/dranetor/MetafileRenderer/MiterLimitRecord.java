/*
 * The miter limit is read as a signed 32-bit integer and kept as a float for setMiterLimit during
 * play.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

// Sets the miter limit of the device context.
class MiterLimitRecord extends EMFRecord {
    private float value;


    boolean validate(Metafile metafile) {
        try {
            // The int widens to float, so a stored 10 becomes 10.0; magnitudes above 2^24 may lose
            // precision.
            this.value = this.readInt32s();
            return true;
        }
        catch (IOException exception) {
            return false;
        } 
    } 

    public boolean play(DeviceContext deviceContext, int playState) {
        return deviceContext.setMiterLimit(this.value);
    } 

    public String describe() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(value);
        return buffer.toString();
    } 

}
