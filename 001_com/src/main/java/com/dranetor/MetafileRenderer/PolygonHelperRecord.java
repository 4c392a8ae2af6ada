package com.dranetor.MetafileRenderer;

import java.awt.Polygon;
import java.io.IOException;

// Reads its polygons with 16-bit points.
class PolygonHelperRecord extends AbstractPolygonRecord {

    Polygon readPolygon(int count) throws IOException {
        // The flag is passed as false for every part.
        return this.readPolygon16(count, false);
    }

}
