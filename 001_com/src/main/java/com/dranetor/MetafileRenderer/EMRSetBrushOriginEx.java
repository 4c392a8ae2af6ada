/*
 * Reads one point with 32-bit coordinates and, when rendered, sets the device context's brush
 * origin to its x and y. It returns setBrushOrigin's result, and parse returns false if the read
 * fails.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Point;
import java.io.IOException;

class EMRSetBrushOriginEx extends EMFRecord
{
	private Point point;

	@Override
	boolean parse(Metafile mf)
	{
		try
		{
			this.point = this.readPoint32();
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
		return dc.setBrushOrigin(this.point.x, this.point.y);
	}

	@Override
	public String describe()
	{
		StringBuffer buf = new StringBuffer();
		buf.append(this.point);
		return buf.toString();
	}
}
