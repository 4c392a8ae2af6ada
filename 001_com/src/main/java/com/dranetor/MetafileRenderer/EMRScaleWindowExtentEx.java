package com.dranetor.MetafileRenderer;

/**
 * Scales the view extent by two double ratios, startX divided by startY and endX divided by endY.
 */
class EMRScaleWindowExtentEx extends EmfRectCoordsRecord
{
	@Override
	public boolean render(DeviceContext dc, int count)
	{
				dc.scaleViewExtent((double)this.startX/(double)this.startY, (double)this.endX/(double)this.endY);
				return true;
	}
}
