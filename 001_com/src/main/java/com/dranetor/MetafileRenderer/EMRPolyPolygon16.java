/*
 * Reads each polygon of the inherited multi-polygon record with 16-bit coordinates, passing true
 * to readPolygon16.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Polygon;
import java.io.IOException;

class EMRPolyPolygon16 extends AbstractPolygonRecord
{
	@Override
	Polygon readPolygon(int pointCount) throws IOException
	{
		return this.readPolygon16(pointCount, true);
	}
}
