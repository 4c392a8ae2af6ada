/*
 * Reads an unsigned 16-bit polygon count, then every point count, then each polygon's points
 * through readPolygon16. It plays by filling all polygons at once and then outlining each.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Polygon;
import java.io.IOException;

class PolygonsRecord extends WMFRecord
{
	Polygon[] polygons;

	@Override
	boolean read(Metafile metafile)
	{
		try
		{
			// The count is an unsigned 16-bit value, so the arrays hold at most 65535 entries.
			int polygonCount = this.readInt16u();
			this.polygons = new Polygon[polygonCount];
			int[] pointCounts = new int[polygonCount];

			int i;
			for (i = 0; i < this.polygons.length; ++i)
			{
				pointCounts[i] = this.readInt16u();
			}

			for (i = 0; i < this.polygons.length; ++i)
			{
				this.polygons[i] = this.readPolygon16(pointCounts[i], true);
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
		// All fills are done before any outline, so the outlines stay on top of every fill.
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
