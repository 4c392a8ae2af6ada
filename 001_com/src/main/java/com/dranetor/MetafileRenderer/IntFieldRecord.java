/*
 * Reads one signed 32-bit value and plays it by passing it to popState. play returns true whatever
 * the context does.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class IntFieldRecord extends EMFRecord
{
	private int value;

	@Override
	boolean read(Metafile metafile)
	{
		try
		{
			this.value = this.readInt32s();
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
		context.popState(this.value);
		return true;
	}

	@Override
	public String toText()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.value);
		return buffer.toString();
	}
}
