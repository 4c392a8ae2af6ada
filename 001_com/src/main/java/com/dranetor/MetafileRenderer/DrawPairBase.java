/*
 * Reads an end point, a start point and a bounding rectangle, all in reversed 16-bit order. It
 * then turns both points into angles measured against the rectangle, keeping a start angle and a
 * sweep that subclasses draw.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;

class DrawPairBase extends WMFRecord
{
	Rectangle bounds;
	double startAngle;
	double sweepAngle;

	@Override
	boolean parse(Metafile mf)
	{
		try
		{
			Point end = this.readPoint16Reversed();
			Point start = this.readPoint16Reversed();

			this.bounds = this.readRectangleReversed16();
			this.startAngle = this.computeAngle(this.bounds, start);
			double endAngle = this.computeAngle(this.bounds, end);
			// This keeps the sweep positive: a start of 300 and an end of 30 make the end 390 and
			// the sweep 90, and equal angles give a full 360.
			if (endAngle<=this.startAngle)
				endAngle+=360;
			this.sweepAngle = endAngle-this.startAngle;
			return true;
		}
		catch (IOException ex)
		{
			return false;
		}
	}

	@Override
	public String describe()
	{
		StringBuffer buf = new StringBuffer();
		buf.append(this.bounds).append(", ");
		buf.append(this.startAngle).append(", ");
		buf.append(this.sweepAngle);
		return buf.toString();
	}
}
