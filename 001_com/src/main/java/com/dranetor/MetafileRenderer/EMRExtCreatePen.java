package com.dranetor.MetafileRenderer;

import java.io.IOException;

/**
 * EMF extended pen: object slot, the offsets and sizes of an optional pattern bitmap (not used;
 * the pen draws in its colour), then pen style, width, brush style and colour.
 */
class EMRExtCreatePen extends EMRCreatePen
{
	@Override
	boolean read(Metafile metafile)
	{
		try
		{
			this.slot = this.readInt32s();
			this.skipBytes(16);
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
}
