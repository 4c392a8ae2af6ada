/*
 * One signed 16-bit value is read in validate, passed to setFlags in play and printed by describe.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

// Sets the flags of the device context.
class ShortValueRecord extends WMFRecord {
    int value;


    boolean validate(Metafile metafile) {
        try {
            // Because the read is signed, a stored 0xFFFF becomes -1 once it is sign-extended into
            // the int field.
            this.value = this.readInt16s();
            return true;
        }
        catch (IOException exception) {
            return false;
        } 
    }

    public boolean play(DeviceContext deviceContext, int playState) {
        return deviceContext.setFlags(this.value);
    } //play

    public String describe() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(value);
        return buffer.toString();
    } //describe

}
