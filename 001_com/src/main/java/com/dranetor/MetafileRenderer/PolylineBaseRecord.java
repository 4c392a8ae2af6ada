/*
 * Parses an EMF poly record: it reads a 32-bit bounds rectangle and a signed point count, then
 * leaves reading the points to the subclass's readPolygon. render draws the result, closed only
 * when closed is set.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Polygon;
import java.io.IOException;

abstract class PolylineBaseRecord extends EMFRecord
{
	private Polygon polygon;
	/**
	 * Nothing in this class sets closed, so it stays false unless changed elsewhere.
	 */
	boolean closed = false;

	abstract Polygon readPolygon(int pointCount) throws IOException;

	@Override
	boolean parse(Metafile mf)
	{
		try
		{
			super.readRectangle32Ext(true);

			int pointCount = this.readInt32s();
			this.polygon = this.readPolygon(pointCount);

			return true;
		}
		catch (IOException ex)
		{
			return false;
		}
	}

	@Override
	public boolean render(DeviceContext dc, int count)
	{
		dc.drawPolygon(this.polygon, false, this.closed);
		return true;
	}

	@Override
	public String describe()
	{
		StringBuffer buf = new StringBuffer();
		buf.append(this.polygon.getBounds());
		return buf.toString();
	}
}
