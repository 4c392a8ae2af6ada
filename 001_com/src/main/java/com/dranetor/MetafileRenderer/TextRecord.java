/*
 * Carries text with a position, option bits and a clip rectangle. On render it passes these to
 * drawText together with the fixed arguments 1, 1.0 and 1.0.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Point;
import java.awt.Rectangle;

class TextRecord extends WMFRecord
{
	String name;
	Point position;
	int options;
	Rectangle clipRect;
	byte[] bitmap;

	@Override
	public boolean render(DeviceContext dc, int count)
	{
		dc.drawText
			(this.name,
			this.position,
			this.options,
			this.clipRect,
			1,
			1.0f,
			1.0f);
		return true;
	}

	@Override
	public String describe()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("\"").append(this.name).append("\", ");
		buf.append(this.position).append(", ");
		buf.append(this.options);
		return buf.toString();
	}
}
