/*
 * Plays the inherited xPos and yPos by moving the pen location to them.
 */
package com.dranetor.MetafileRenderer;

class WmfPairRecord extends PairBaseRecord {

	@Override
	public boolean play(DeviceContext context, int i) {
		context.movePenLocation(this.xPos, this.yPos);
		return true;
	}

}
