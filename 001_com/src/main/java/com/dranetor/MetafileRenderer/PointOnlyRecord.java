/*
 * Reads one 32-bit point for subclasses to play. It has no play of its own; toText prints the
 * point.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Point;
import java.io.IOException;

class PointOnlyRecord extends EMFRecord
{
	Point point;

	@Override
	boolean read(Metafile metafile)
	{
		try
		{
			this.point = this.readPoint32();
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
		buffer.append(this.point);
		return buffer.toString();
	}
}
