/*
 * Plays the inherited arc bounds, start and end as an open arc, passing true for both flags.
 */
package com.dranetor.MetafileRenderer;

class RectDrawRecord extends EMRArc {

	@Override
	public boolean play(DeviceContext context, int i) {
		context.drawArcOpen(this.arcBounds, this.arcStart, this.arcEnd, true, true);
		return true;
	}

}
