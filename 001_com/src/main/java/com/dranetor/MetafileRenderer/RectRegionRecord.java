/*
 * Plays by intersecting the clip region with the inherited rectangle.
 */
package com.dranetor.MetafileRenderer;

class RectRegionRecord extends RectangleRecord
{
	@Override
	public boolean play(DeviceContext context, int index)
	{
		return context.intersectClip(this.rect);
	}
}
