package com.dranetor.MetafileRenderer;

import java.awt.Point;
import java.io.IOException;

// Base for records holding a bounds rectangle followed by a count and
// that many points; subclasses decide how a single point is read.
abstract class PointArrayRecord2 extends EMFRecord {
    private Point[] points;
    boolean closed = false;

    boolean validate(Metafile metafile) {

        try {
            this.readRectangle32Ext(true);
            int count = this.readInt32s();
            // every point takes at least four bytes of record data
            if (count < 0 || count > this.dataSize / 4)
                return false;
            this.points = new Point[count];
            for (int i = 0; i < count; ++i)
                this.points[i] = this.readPoint();
            return true;
        }
        catch (IOException exception) {
            return false;
        } 
    } 

    abstract Point readPoint() throws IOException;

    public boolean play(DeviceContext deviceContext, int playState) {
        // The points are drawn as a Bézier curve; closed is set by subclasses.
        deviceContext.drawBezier(this.points, this.closed);
        return true;
    } //play

    public String describe() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < points.length; ++i) {
            if (i > 0)
                buffer.append(", ");
            buffer.append(points[i]);
        }
        return buffer.toString();
    } //describe

}
