/*
 * A signed 32-bit stretch mode is read in validate, handed to setStretchMode in play and printed
 * by describe.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

// Sets the stretch mode of the device context.
class ObjectIndexRecord extends EMFRecord {
    private int stretchMode;


    boolean validate(Metafile metafile) {
        try {
            // No range check is made here, so any int, including a negative one, reaches the
            // device context unchanged.
            this.stretchMode = this.readInt32s();
            return true;
        }
        catch (IOException exception) {
            return false;
        } 
    }

    public boolean play(DeviceContext deviceContext, int playState) {
        return deviceContext.setStretchMode(this.stretchMode);
    } //play

    public String describe() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(stretchMode);
        return buffer.toString();
    } //describe

}
