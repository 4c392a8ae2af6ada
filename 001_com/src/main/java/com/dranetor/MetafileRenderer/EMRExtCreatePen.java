package com.dranetor.MetafileRenderer;

import java.io.IOException;

/**
 * EMF extended pen: object slot, the offsets and sizes of an optional pattern bitmap (not used;
 * the pen draws in its colour), then pen style, width, brush style and colour.
 */
class EMRExtCreatePen extends EMRCreatePen
{
	@Override
	void readPattern() throws IOException
	{
		this.skipBytes(16);
	}
}
