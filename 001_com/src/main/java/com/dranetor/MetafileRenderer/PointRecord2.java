/*
 * Reads one point in reversed 16-bit order and, when rendered, passes it to the device context's
 * lineTo; render returns true regardless of that call.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Point;
import java.io.IOException;

class PointRecord2 extends WMFRecord
{
	Point point;

	@Override
	boolean parse(Metafile mf)
	{
		try
		{
			this.point = this.readPoint16Reversed();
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
		dc.lineTo(this.point);
		return true;
	}

	@Override
	public String describe()
	{
		StringBuffer buf = new StringBuffer();
		buf.append(this.point);
		return buf.toString();
	}
}
