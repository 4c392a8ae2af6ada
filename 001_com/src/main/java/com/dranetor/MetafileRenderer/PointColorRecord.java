/*
 * Reads a color and a 16-bit point and plays by filling that single point with the color.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Color;
import java.awt.Point;
import java.io.IOException;

class PointColorRecord extends WMFRecord
{
	Point point;

	Color color;

	@Override
	boolean read(Metafile metafile)
	{
		try
		{
			// The color comes before the point in the record, even though toText prints the point
			// first.
			this.color = this.readColor();
			this.point = this.readPoint16Reversed();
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
		context.fillPoint(this.point, this.color);
		return true;
	}

	@Override
	public String toText()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.point).append(", ");
		buffer.append(this.color);
		return buffer.toString();
	}
}
