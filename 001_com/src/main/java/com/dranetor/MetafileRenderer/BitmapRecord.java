/*
 * Reads a mode word and an embedded bitmap, then plays as brush state. The paint is built from
 * that bitmap, or falls back to the inherited paint when no bitmap was read.
 */
package com.dranetor.MetafileRenderer;

import com.dranetor.DIBitmap.DeviceIndependentBitmap;

import java.awt.Paint;
import java.io.IOException;

class BitmapRecord extends PaintWmfRecord
{
	private DeviceIndependentBitmap bitmap;

	@Override
	boolean read(Metafile metafile)
	{
		try
		{
			this.mode = this.readInt16u();
			// A second word equal to 1 marks the metafile as using something unimplemented, but
			// reading continues.
			if (this.readInt16u() == 1)
			{
				metafile.markUnimplemented();
			}

			this.bitmap = this.readBitmap(-1, -1);
			if (this.bitmap != null)
			{
				// When a bitmap is present the mode is forced to 0, so toText prints 0 instead of
				// the value that was read.
				this.mode = 0;
			}
		}
		catch (IOException e)
		{
			return false;
		}

		// checkBitmap runs after the try block, so a read failure returns before it is called. A
		// null bitmap still reaches it.
		this.checkBitmap(this.bitmap, metafile);
		return true;
	}

	@Override
	Paint getPaint(DeviceContext context)
	{
		if (this.bitmap == null)
		{
			return this.paint;
		}
		else
		{
			return context.createBitmapPaint(this.bitmap);
		}
	}

	@Override
	public String toText()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.mode).append(", ");
		buffer.append(this.bitmap);
		return buffer.toString();
	}
}
