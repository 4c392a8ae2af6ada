/*
 * Reads an affine transform and then a signed 32-bit mode. When rendered, it passes both to
 * applyTransform and returns that call's result, and describe prints the transform followed by the
 * mode.
 */
package com.dranetor.MetafileRenderer;

import java.awt.geom.AffineTransform;
import java.io.IOException;

class EMRModifyWorldTransform extends EMFRecord
{
	private AffineTransform transform;
	private int mode;

	@Override
	boolean parse(Metafile mf)
	{
		try
		{
			this.transform = this.readTransform();
			this.mode = this.readInt32s();
			return true;
		}
		catch (IOException ex)
		{
			return false;
		}
	}

	@Override
	public boolean render(DeviceContext dc, int count)
	{
		return dc.applyTransform(this.transform, this.mode);
	}

	@Override
	public String describe()
	{
		StringBuffer buf = new StringBuffer();
		buf.append(this.transform).append(", ");
		buf.append(this.mode);
		return buf.toString();
	}
}
