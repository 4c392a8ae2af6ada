/*
 * Reads no arguments and, when rendered, pushes the device context's current state.
 */
package com.dranetor.MetafileRenderer;

class EMRSaveDC extends EMFRecord
{
	@Override
	boolean parse(Metafile mf)
	{
		return true;
	}

	@Override
	public boolean render(DeviceContext dc, int count)
	{
		dc.pushState();
		return true;
	}
}
