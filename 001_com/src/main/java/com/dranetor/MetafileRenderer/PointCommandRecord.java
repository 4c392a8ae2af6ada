/*
 * Reads a signed 16-bit y and then x, and when rendered passes them as x and y to
 * setTextJustification, returning its result.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class PointCommandRecord extends WMFRecord
{
	// X and Y values
	int yPos;
	int xPos;

	@Override
	boolean parse(Metafile mf)
	{
		try
		{
			// y comes first in the record, so the fields are read in the reverse of the order
			// render passes them.
			this.yPos = this.readInt16s();
			this.xPos = this.readInt16s();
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
		return dc.setTextJustification(this.xPos, this.yPos);
	}

	@Override
	public String describe()
	{
		StringBuffer buf = new StringBuffer();
		buf.append(this.xPos).append(", ");
		buf.append(this.yPos);
		return buf.toString();
	}
}
