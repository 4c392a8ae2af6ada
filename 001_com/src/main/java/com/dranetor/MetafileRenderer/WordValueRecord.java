/*
 * Reads one unsigned 16-bit value and plays it as the stretch mode, returning whatever
 * setStretchMode reports. toText prints the number.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class WordValueRecord extends WMFRecord
{
	int value;

	@Override
	boolean read(Metafile metafile)
	{
		try
		{
			this.value = this.readInt16u();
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
		return context.setStretchMode(this.value);
	}

	@Override
	public String toText()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.value);
		return buffer.toString();
	}
}
