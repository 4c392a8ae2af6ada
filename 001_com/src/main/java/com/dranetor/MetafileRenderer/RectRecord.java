/*
 * Reads a rectangle with readRectangle32Ext and plays it by filling and then outlining an ellipse
 * for that rectangle.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Rectangle;
import java.io.IOException;

class RectRecord extends EMFRecord
{
	private Rectangle rect;

	@Override
	boolean read(Metafile metafile)
	{
		try
		{
			this.rect = this.readRectangle32Ext(true);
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
		// Filling comes first, so the outline drawn next stays visible above the fill.
		context.fillEllipse(this.rect);
		context.drawEllipse(this.rect);
		return true;
	}

	@Override
	public String toText()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.rect);
		return buffer.toString();
	}
}
