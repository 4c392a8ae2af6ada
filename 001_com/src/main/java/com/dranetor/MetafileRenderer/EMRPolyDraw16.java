/*
 * Gives the inherited point-and-flags parsing its points as 16-bit coordinates.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Point;
import java.io.IOException;

class EMRPolyDraw16 extends PointFlagsRecord
{
	@Override
	Point readPoint() throws IOException
	{
		return this.readPoint16();
	}

}
