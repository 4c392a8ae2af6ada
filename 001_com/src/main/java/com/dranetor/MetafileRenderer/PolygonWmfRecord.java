/*
 * Reads an unsigned 16-bit point count and that many 16-bit points, passing false to
 * readPolygon16. On render it draws the polygon with both flags false.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Polygon;
import java.io.IOException;

class PolygonWmfRecord extends WMFRecord
{
	Polygon polygon;

	@Override
	boolean parse(Metafile mf)
	{
		try
		{
			this.polygon = this.readPolygon16(this.readInt16u(), false);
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
		dc.drawPolygon(this.polygon, false, false);
		return true;
	}

	@Override
	public String describe()
	{
		StringBuffer buf = new StringBuffer();
		// Only the bounding box is printed, not the individual points.
		buf.append(this.polygon.getBounds());
		return buf.toString();
	}
}
