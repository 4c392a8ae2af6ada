/*
 * Reads one 32-bit word and splits it into a flag bit and a 31-bit value, then passes both to
 * setStateFromSlot when played.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class FlaggedIntRecord extends EMFRecord
{
	private boolean flag;

	private int value;

	@Override
	boolean read(Metafile metafile)
	{
		try
		{
			this.value = this.readInt32s();
			// the high bit carries the flag, the rest is the value
			this.flag = (this.value & Integer.MIN_VALUE) != 0;
			this.value &= Integer.MAX_VALUE;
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
		return context.setStateFromSlot(this.flag, this.value);
	}

	@Override
	public String toText()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.flag).append(", ");
		buffer.append(this.value);
		return buffer.toString();
	}
}
