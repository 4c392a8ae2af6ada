/*
 * Reads a point with readPoint16Reversed and plays it with moveTo, returning true. toText prints
 * the point.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Point;
import java.io.IOException;

class PointWmfRecord extends WMFRecord
{
	Point point;

	@Override
	boolean read(Metafile metafile)
	{
		try
		{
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
		context.moveTo(this.point);
		return true;
	}

	@Override
	public String toText()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.point);
		return buffer.toString();
	}
}
