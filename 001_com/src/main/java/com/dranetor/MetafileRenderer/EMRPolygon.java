/*
 * Supplies the inherited polygon reader with 32-bit point reading, passing true to readPolygon32
 * for each polygon.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Polygon;
import java.io.IOException;

class EMRPolygon extends PolygonArrayReaderBase
{
	@Override
	Polygon readPolygonPoints(int pointCount) throws IOException
	{
		return this.readPolygon32(pointCount, true);
	}
}
