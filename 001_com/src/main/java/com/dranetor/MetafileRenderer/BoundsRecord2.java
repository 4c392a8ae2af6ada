/*
 * Reads a bounding rectangle and a corner size from the record data and plays them back as a
 * rounded rectangle on the device context, filled first and then outlined.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;

class BoundsRecord2 extends EMFRecord {

    BoundsRecord2() {
    }

    boolean validate(Metafile metafile) {
        try {
            bounds = readRectangle32Ext(true);
            size = readDimension32();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    public boolean play(DeviceContext context, int i) {
        // Filling before drawing the outline keeps the outline on top of the fill.
        context.fillRoundRect(bounds, size);
        context.drawRoundRect(bounds, size);
        return true;
    }

    public String describe() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(bounds).append(", ");
        buffer.append(size);
        return buffer.toString();
    }

    private Rectangle bounds;
    private Dimension size;
}
