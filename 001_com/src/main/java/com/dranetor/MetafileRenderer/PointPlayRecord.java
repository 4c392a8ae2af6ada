/*
 * Plays the inherited point as the context's origin and always returns true.
 */
package com.dranetor.MetafileRenderer;

class PointPlayRecord extends PointOnlyRecord
{
	@Override
	public boolean play(DeviceContext context, int index)
	{
		context.setOrigin(this.point);
		return true;
	}
}
