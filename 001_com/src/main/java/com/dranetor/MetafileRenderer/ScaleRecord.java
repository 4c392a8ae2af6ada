/*
 * Scales the device extent by the ratios startX/startY and endX/endY. The double cast keeps 3/2 as
 * 1.5 rather than 1.
 */
package com.dranetor.MetafileRenderer;

class ScaleRecord extends EmfRectCoordsRecord
{
	@Override
	public boolean play(DeviceContext context, int index)
	{
		context.scaleDeviceExtent((double)this.startX / this.startY, (double)this.endX / this.endY);
		return true;
	}
}
