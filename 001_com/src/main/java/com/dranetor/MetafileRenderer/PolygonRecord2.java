/*
 * Supplies readPolygon by reading count points in 16-bit form, passing false as the second
 * argument to readPolygon16.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Polygon;
import java.io.IOException;

class PolygonRecord2 extends PolylineBaseRecord {

	@Override
	Polygon readPolygon(int count) throws IOException {
		return this.readPolygon16(count, false);
	}

}
