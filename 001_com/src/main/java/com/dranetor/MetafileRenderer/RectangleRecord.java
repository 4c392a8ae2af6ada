/*
 * Reads one rectangle with readRectangle32 for subclasses to play. It has no play of its own;
 * toText prints the rectangle.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Rectangle;
import java.io.IOException;

class RectangleRecord extends EMFRecord
{
	Rectangle rect;

	@Override
	boolean read(Metafile metafile)
	{
		try
		{
			this.rect = this.readRectangle32();
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	@Override
	public String toText()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.rect);
		return buffer.toString();
	}
}
