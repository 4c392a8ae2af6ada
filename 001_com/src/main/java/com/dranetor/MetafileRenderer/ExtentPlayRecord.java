/*
 * Plays by setting the inherited extent as the context's device extent.
 */
package com.dranetor.MetafileRenderer;

class ExtentPlayRecord extends ExtentRecord
{
	@Override
	public boolean play(DeviceContext context, int index)
	{
		context.setDeviceExtent(this.extent);
		return true;
	}
}
