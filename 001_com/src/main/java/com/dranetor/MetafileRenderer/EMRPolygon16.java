/*
 * Supplies the inherited polygon reader with 16-bit point reading, passing true to readPolygon16
 * for each polygon.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Polygon;
import java.io.IOException;

class EMRPolygon16 extends PolygonArrayReaderBase
{
	@Override
	Polygon readPolygonPoints(int pointCount) throws IOException
	{
		return this.readPolygon16(pointCount, true);
	}
}
