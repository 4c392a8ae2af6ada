/*
 * Renders the inherited bounds and angles as a pie, filling it first and then drawing its outline
 * over the fill.
 */
package com.dranetor.MetafileRenderer;

class FilledArcRecord extends DrawPairBase
{
	@Override
	public boolean render(DeviceContext dc, int count)
	{
		dc.fillArcPie(this.bounds, this.startAngle, this.sweepAngle, true);
		dc.drawArcPie(this.bounds, this.startAngle, this.sweepAngle, true, false);
		return true;
	}
}
