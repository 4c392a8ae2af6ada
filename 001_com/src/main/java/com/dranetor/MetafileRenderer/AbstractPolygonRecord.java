/*
 * Reads a set of polygons and plays them by filling all of them in one call, then outlining each
 * one. read skips a leading rectangle and reads a polygon count, which it checks against the
 * payload size. It then reads every point count before any point data and hands each polygon's
 * points to the subclass's readPolygon.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Polygon;
import java.io.IOException;

abstract class AbstractPolygonRecord extends EMFRecord
{
	private Polygon[] polygons;

	abstract Polygon readPolygon(int pointCount) throws IOException;

	@Override
	boolean read(Metafile metafile)
	{
		try
		{
			this.readRectangle32Ext(true);
			int polygonCount = this.readInt32s();
			// Each polygon needs at least a four-byte point count, so a count above dataSize/4
			// cannot fit in the payload. Rejecting it stops a corrupt value such as 2147483647
			// from allocating huge arrays.
			if (polygonCount < 0 || polygonCount > this.dataSize / 4)
			{
				throw new IOException("Invalid polygon count: " + polygonCount);
			}

			this.polygons = new Polygon[polygonCount];
			int[] pointCounts = new int[polygonCount];
			// The word after the count is read only to move past it.
			this.readInt32s();

			int i;
			for (i = 0; i < this.polygons.length; ++i)
			{
				pointCounts[i] = this.readInt32s();
			}

			// All point counts come before the point data, so a second pass is needed to read the
			// points.
			for (i = 0; i < this.polygons.length; ++i)
			{
				this.polygons[i] = this.readPolygon(pointCounts[i]);
			}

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
		context.fillPolygons(this.polygons);

		for (int i = 0; i < this.polygons.length; ++i)
		{
			context.drawPolygon(this.polygons[i], true, false);
		}

		return true;
	}

	@Override
	public String toText()
	{
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < this.polygons.length; ++i)
		{
			if (i > 0)
			{
				buffer.append(", ");
			}

			buffer.append(this.polygons[i].getBounds());
		}

		return buffer.toString();
	}
}
