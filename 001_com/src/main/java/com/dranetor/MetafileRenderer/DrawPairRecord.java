package com.dranetor.MetafileRenderer;

class DrawPairRecord extends DrawPairBase {

	@Override
	public boolean play(DeviceContext context, int i) {
		// Fill is drawn before stroke so the outline stays visible.
		context.fillShape(this.polyPoints, this.polyCounts, this.polyCount, true);
		context.strokeShape(this.polyPoints, this.polyCounts, this.polyCount, true, false);
		return true;
	}

}
