package com.dranetor.MetafileRenderer;

import java.awt.Point;
import java.io.IOException;

// Point array record with 16-bit points.
class PointArrayShortRecord extends PointArrayRecord2 {


    Point readPoint() throws IOException {
        // Each point is read as a pair of 16-bit values.
        return this.readPoint16();
    } //readPoint

}
