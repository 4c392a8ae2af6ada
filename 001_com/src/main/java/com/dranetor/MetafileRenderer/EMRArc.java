/*
 * Draws an open arc from the inherited bounds and its start and end points.
 */
package com.dranetor.MetafileRenderer;

class EMRArc extends ArcBaseRecord
{
	@Override
	public boolean render(DeviceContext dc, int count)
	{
		dc.drawArcOpen(this.arcBounds, this.arcStart, this.arcEnd, true, false);
		return true;
	}
}
