/*
 * Plays the inherited bounds and angles by filling the shape first and then outlining it, so the
 * outline lands on top of the fill.
 */
package com.dranetor.MetafileRenderer;

class DrawPairRecord extends DrawPairBase {

	@Override
	public boolean play(DeviceContext context, int i) {
		context.fillArcPie(this.bounds, this.startAngle, this.sweepAngle, true);
		context.drawArcPie(this.bounds, this.startAngle, this.sweepAngle, true, false);
		return true;
	}

}
