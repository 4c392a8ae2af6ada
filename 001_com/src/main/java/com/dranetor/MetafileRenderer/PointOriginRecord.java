/*
 * One 32-bit point is read in validate and passed to lineTo during play.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Point;
import java.io.IOException;

// Draws a line to the given point.
class PointOriginRecord extends EMFRecord {
    private Point origin;


    boolean validate(Metafile metafile) {
        try {
            // If the read fails, origin stays null and validate returns false.
            this.origin = this.readPoint32();
            return true;
        }
        catch (IOException exception) {
            return false;
        } 
    }

    public boolean play(DeviceContext deviceContext, int playState) {
        deviceContext.lineTo(this.origin);
        return true;
    } //play

    public String describe() {
        StringBuffer buffer = new StringBuffer();
        // Point.toString gives the form java.awt.Point[x=3,y=4] for the point (3, 4).
        buffer.append(origin);
        return buffer.toString();
    } //describe

}
