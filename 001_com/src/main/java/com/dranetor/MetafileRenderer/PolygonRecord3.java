package com.dranetor.MetafileRenderer;

import java.awt.Polygon;
import java.io.IOException;

// Reads its polygons with 32-bit points.
class PolygonRecord3 extends PolygonWmfBase {

    Polygon createPolygon(int count) throws IOException {
        // The flag is passed as false for every polygon of this record.
        return this.readPolygon32(count, false);
    }

}
