/*
 * Reads no arguments and, when rendered, commits the device context's clip, returning commitClip's
 * result.
 */
package com.dranetor.MetafileRenderer;

class EMRSetMetaRegion extends EMFRecord
{
	@Override
	boolean parse(Metafile mf)
	{
		return true;
	}

	@Override
	public boolean render(DeviceContext dc, int count)
	{
		return dc.commitClip();
	}
}
