/*
 * Reads two signed 32-bit values in order and passes them as the two arguments of
 * translateClipPoint, returning its result. toText prints them separated by a comma.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class IntPairRecord extends EMFRecord
{
	private int firstValue;

	private int secondValue;

	@Override
	boolean read(Metafile metafile)
	{
		try
		{
			this.firstValue = this.readInt32s();
			this.secondValue = this.readInt32s();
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
		return context.translateClipPoint(this.firstValue, this.secondValue);
	}

	@Override
	public String toText()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.firstValue).append(", ");
		buffer.append(this.secondValue);
		return buffer.toString();
	}
}
