/*
 * Reads a signed 16-bit y and then x for subclasses to use; describe prints them in x, y order.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class PairBaseRecord extends WMFRecord
{
	int yPos;
	int xPos;

	@Override
	boolean parse(Metafile mf)
	{
		try
		{
			// y is stored before x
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
	public String describe()
	{
		StringBuffer buf = new StringBuffer();
		buf.append(this.xPos).append(", ");
		buf.append(this.yPos);
		return buf.toString();
	}
}
