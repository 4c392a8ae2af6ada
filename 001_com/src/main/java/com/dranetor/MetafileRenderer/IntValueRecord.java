/*
 * Reads a single signed 32-bit value and plays it through applyIntValue, returning that call's
 * result as play's result.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class IntValueRecord extends EMFRecord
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
		return context.applyIntValue(this.value);
	}

	@Override
	public String toText()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.value);
		return buffer.toString();
	}
}
