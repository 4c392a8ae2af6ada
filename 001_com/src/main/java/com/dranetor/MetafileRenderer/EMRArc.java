package com.dranetor.MetafileRenderer;

class EMRArc extends ShapeRecordBase
{
	@Override
	public boolean render(DeviceContext dc, int count)
	{
		dc.drawArc(this.bounds, this.startAngle, this.sweepAngle, true, false);
		return true;
	}
}
