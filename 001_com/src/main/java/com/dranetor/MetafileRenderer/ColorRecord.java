/*
 * Reads one color and plays it as the context's background color, returning whatever
 * setBackgroundColor reports.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Color;
import java.io.IOException;

class ColorRecord extends EMFRecord
{
	private Color color;

	@Override
	boolean read(Metafile metafile)
	{
		try
		{
			// If reading fails, color is left unset and read returns false.
			this.color = this.readColor();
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
		return context.setBackgroundColor(this.color);
	}

	@Override
	public String toText()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.color);
		return buffer.toString();
	}
}
