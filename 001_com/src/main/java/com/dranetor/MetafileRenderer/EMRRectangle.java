package com.dranetor.MetafileRenderer;

/**
 * Fills the rectangle read by the base class, then outlines it.
 */
class EMRRectangle extends RectangleRecord
{
	@Override
	public boolean play(DeviceContext context, int index)
	{
		context.fillRect(this.rect);
		context.drawRect(this.rect);
		return true;
	}
}
