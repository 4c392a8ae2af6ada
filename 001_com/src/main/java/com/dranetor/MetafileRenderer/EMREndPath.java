/*
 * Reads no arguments and, when rendered, ends the current path on the device context.
 */
package com.dranetor.MetafileRenderer;

class EMREndPath extends EMFRecord
{
	@Override
	boolean parse(Metafile mf)
	{
		return true;
	}

	@Override
	public boolean render(DeviceContext dc, int count)
	{
		dc.endPath();
		return true;
	}
}
