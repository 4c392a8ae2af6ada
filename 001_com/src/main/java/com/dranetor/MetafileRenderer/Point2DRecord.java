/*
 * Plays by setting the inherited point, passed as a Point2D, as the pen location.
 */
package com.dranetor.MetafileRenderer;

import java.awt.geom.Point2D;

class Point2DRecord extends PointOnlyRecord
{
	@Override
	public boolean play(DeviceContext context, int index)
	{
		context.setPenLocation((Point2D)this.point);
		return true;
	}
}
