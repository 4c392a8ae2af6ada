/*
 * Supplies readPolygon by reading count points in 32-bit form, passing false as the second
 * argument to readPolygon32.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Polygon;
import java.io.IOException;

class PolylineRecord extends PolylineBaseRecord {

	@Override
	Polygon readPolygon(int count) throws IOException {
		return this.readPolygon32(count, false);
	}

}
