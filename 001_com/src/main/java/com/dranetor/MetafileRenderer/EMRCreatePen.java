package com.dranetor.MetafileRenderer;

import java.awt.Paint;
import java.io.IOException;

/**
 * EMF logical pen: object slot, pen style, width (the x of a point; y is unused) and colour. The
 * style word carries the line style, end cap, join and pen type, split by DeviceContext.setPenState.
 */
class EMRCreatePen extends EMFRecord
{
	int slot;

	int style;

	int width;

	Paint paint;

	@Override
	boolean read(Metafile metafile)
	{
		try
		{
			this.slot = this.readInt32s();
			this.readPattern();
			this.style = this.readInt32s();
			this.width = this.readInt32s();
			this.readInt32s();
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
		context.setPenState(this.slot, this.style, this.width, this.paint);
		return true;
	}

	/**
	 * Reads what stands between the slot and the pen style; the logical pen has nothing there.
	 */
	void readPattern() throws IOException
	{
	}

	@Override
	public String toText()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.slot).append(", ");
		buffer.append(Integer.toHexString(this.style)).append(", ");
		buffer.append(this.width).append(", ");
		buffer.append(this.paint);
		return buffer.toString();
	}
}
