/*
 * A signed 32-bit value is read in validate and passed unchanged to setRasterOp during play, which
 * returns that call's result.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

// Sets the raster operation of the device context.
class SelectRecord2 extends EMFRecord {
    private int index;

    boolean validate(Metafile metafile) {
        try {
            // No range check is made, so negative values are kept exactly as read.
            this.index = this.readInt32s();
            return true;
        }
        catch (IOException exception) {
            return false;
        } 
    }

    public boolean play(DeviceContext deviceContext, int playState) {

        return deviceContext.setRasterOp(this.index);


    }

    public String describe() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(index);

        return buffer.toString();
    }

}
