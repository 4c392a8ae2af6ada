/*
 * Plays by subtracting the inherited clipRect from the context's clip.
 */
package com.dranetor.MetafileRenderer;

class AnchorRecord extends AnchoredRecord
{
	@Override
	public boolean play(DeviceContext context, int index)
	{
		return context.subtractClip(this.clipRect);
	}
}
