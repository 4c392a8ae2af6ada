package com.dranetor.MetafileRenderer;

import java.awt.Polygon;
import java.io.IOException;

/**
 * An EMF polygon: bounds, point count, then the points, which subclasses read in their own width.
 * The polygon is filled with the current brush and outlined with the current pen.
 */
abstract class PolygonArrayReaderBase extends EMFRecord
{
	private Polygon polygon;

	abstract Polygon readPolygonPoints(int pointCount) throws IOException;

	@Override
	boolean read(Metafile metafile)
	{
		try
		{
			this.readRectangle32Ext(true);
			this.polygon = this.readPolygonPoints(this.readInt32s());
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	@Override
	public boolean play(DeviceContext context, int index)
	{
		context.fillPolygon(this.polygon);
		context.drawPolygon(this.polygon, true, false);
		return true;
	}

	@Override
	public String toText()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.polygon.getBounds());
		return buffer.toString();
	}
}
