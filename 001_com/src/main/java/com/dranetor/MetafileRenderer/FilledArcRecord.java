package com.dranetor.MetafileRenderer;

class FilledArcRecord extends DrawPairBase
{
	@Override
	public boolean render(DeviceContext dc, int count)
	{
		dc.fillArc(this.bounds, this.startAngle, this.sweepAngle, true);
		dc.strokeArc(this.bounds, this.startAngle, this.sweepAngle, true, false);
		return true;
	}
}
