/*
 * Reads each polygon of the inherited multi-polygon record with 32-bit coordinates, passing true
 * to readPolygon32.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Polygon;
import java.io.IOException;

class EMRPolyPolygon extends AbstractPolygonRecord
{
	@Override
	Polygon readPolygon(int pointCount) throws IOException
	{
		return this.readPolygon32(pointCount, true);
	}
}
