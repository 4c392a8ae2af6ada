package com.dranetor.MetafileRenderer;

import java.awt.Polygon;
import java.io.IOException;

class EMRPolygon16 extends PolylineBaseRecord
{
	@Override
	Polygon readPolygon(int pointCount) throws IOException
	{
		return this.readPolygon16(pointCount, true);
	}
}
