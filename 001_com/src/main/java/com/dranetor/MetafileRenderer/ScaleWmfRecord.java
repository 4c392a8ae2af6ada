package com.dranetor.MetafileRenderer;

/**
 * Scales the view extent by two double ratios, left over top and right over bottom.
 */
class ScaleWmfRecord extends RectRecord2
{
	@Override
	public boolean render(DeviceContext dc, int count)
	{
		dc.scaleViewExtent((double)this.left/(double)this.top, (double)this.right/(double)this.bottom);
		return true;
	}
}
