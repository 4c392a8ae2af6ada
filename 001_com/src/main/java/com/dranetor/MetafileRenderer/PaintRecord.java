/*
 * Reads x, y, a color and a mode in that order, and plays them as the context's brush state. play
 * gets the paint through getPaint rather than reading the field directly, so an override of
 * getPaint can supply a different paint.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Paint;
import java.io.IOException;

class PaintRecord extends EMFRecord
{
	int x;

	int y;

	Paint paint;

	int mode;

	@Override
	boolean read(Metafile metafile)
	{
		try
		{
			this.x = this.readInt32s();
			this.y = this.readInt32s();
			this.paint = this.readColor();
			this.mode = this.readInt32s();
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
		context.setBrushState(this.x, this.y, this.getPaint(context), this.mode);
		return true;
	}

	/**
	 * Returns the stored color unchanged.
	 */
	Paint getPaint(DeviceContext context)
	{
		return this.paint;
	}

	@Override
	public String toText()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.x).append(", ");
		buffer.append(this.y).append(", ");
		buffer.append(this.paint).append(", ");
		buffer.append(this.mode);
		return buffer.toString();
	}
}
