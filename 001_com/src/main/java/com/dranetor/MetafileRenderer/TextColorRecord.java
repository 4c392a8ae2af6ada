/*
 * A color is read from the record in validate and passed to setForegroundColor during play.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Color;
import java.io.IOException;

// Sets the foreground color of the device context.
class TextColorRecord extends EMFRecord {
    private Color color;

    boolean validate(Metafile metafile) {
        try {
            // On an IOException, color stays null and validate returns false.
            this.color = this.readColor();
            return true;
        }
        catch (IOException exception) {
            return false;
        } 
    } 

    public boolean play(DeviceContext deviceContext, int playState) {
        return deviceContext.setForegroundColor(this.color);
    } 

    public String describe() {
        StringBuffer buffer = new StringBuffer();
        // Color.toString prints the red, green and blue components, for example r=255,g=0,b=0.
        buffer.append(color);
        return buffer.toString();
    } 

}
