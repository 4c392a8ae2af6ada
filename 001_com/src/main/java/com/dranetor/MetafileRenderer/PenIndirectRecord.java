package com.dranetor.MetafileRenderer;

import java.awt.Paint;
import java.io.IOException;

/**
 * WMF logical pen: 16-bit pen style, width (the x of a 16-bit point; y is unused) and colour. It
 * takes the first free object slot, as the WMF brush does.
 */
class PenIndirectRecord extends WMFRecord
{
	int style;

	int width;

	Paint paint;

	@Override
	boolean read(Metafile metafile)
	{
		try
		{
			this.style = this.readInt16u();
			this.width = this.readInt16s();
			this.readInt16s();
			this.paint = this.readColor();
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
		context.setPenState(-1, this.style, this.width, this.paint);
		return true;
	}

	@Override
	public String toText()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(Integer.toHexString(this.style)).append(", ");
		buffer.append(this.width).append(", ");
		buffer.append(this.paint);
		return buffer.toString();
	}
}
