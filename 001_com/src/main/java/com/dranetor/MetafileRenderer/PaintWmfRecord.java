/*
 * Reads a 16-bit mode, a color and a 16-bit value, and plays them as brush state with -1 in the
 * first slot and mode in the second. BitmapRecord overrides read and getPaint to supply a bitmap
 * paint instead.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Paint;
import java.io.IOException;

class PaintWmfRecord extends WMFRecord
{
	int mode;

	Paint paint;

	int value;

	@Override
	boolean read(Metafile metafile)
	{
		try
		{
			this.mode = this.readInt16u();
			this.paint = this.readColor();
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
		context.setBrushState(-1, this.mode, this.getPaint(context), this.value);
		return true;
	}

	Paint getPaint(DeviceContext context)
	{
		return this.paint;
	}

	@Override
	public String toText()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.mode).append(", ");
		buffer.append(this.paint).append(", ");
		buffer.append(this.value);
		return buffer.toString();
	}
}
