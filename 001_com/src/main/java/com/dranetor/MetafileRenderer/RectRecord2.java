/*
 * Reads four signed 16-bit values in the order bottom, right, top, left, keeping them as plain
 * ints for subclasses. describe prints them as left, top, right, bottom.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class RectRecord2 extends WMFRecord
{
	int left, top, right, bottom;

	@Override
	boolean parse(Metafile mf)
	{
		try
		{
			// kind of backwards, but this is how wmf stores it...
			this.bottom = this.readInt16s();
			this.right = this.readInt16s();
			this.top = this.readInt16s();
			this.left = this.readInt16s();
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
		buf.append(this.left).append(", ");
		buf.append(this.top).append(", ");
		buf.append(this.right).append(", ");
		buf.append(this.bottom);
		return buf.toString();
	}
}
