package com.dranetor.MetafileRenderer;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;

/**
 * An EMF arc, chord or pie: the bounding box, then the start and end points. The points are
 * turned into a start angle and a sweep in degrees; subclasses decide how it is drawn.
 */
class ArcBaseRecord extends EMFRecord
{
	Rectangle arcBounds;

	double arcStart;

	double arcEnd;

	@Override
	boolean read(Metafile metafile)
	{
		try
		{
			this.arcBounds = this.readRectangle32Ext(true);
			Point start = this.readPoint32();
			Point end = this.readPoint32();
			this.arcStart = this.computeAngle(this.arcBounds, start);
			double endAngle = this.computeAngle(this.arcBounds, end);
			if (endAngle <= this.arcStart)
				endAngle += 360;
			this.arcEnd = endAngle - this.arcStart;
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	@Override
	public String describe()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.arcBounds).append(", ");
		buffer.append(this.arcStart).append(", ");
		buffer.append(this.arcEnd);
		return buffer.toString();
	}
}
