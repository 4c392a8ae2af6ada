/*
 * Reads one signed 32-bit value and, when rendered, passes it to the device context's clearState.
 * render returns true whatever clearState does.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class EMRDeleteObject extends EMFRecord
{
	private int value;

	@Override
	boolean parse(Metafile mf)
	{
		try
		{
			this.value = this.readInt32s();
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
		dc.clearState(this.value);
		return true;
	}

	@Override
	public String describe()
	{
		StringBuffer buf = new StringBuffer();
		buf.append(this.value);
		return buf.toString();
	}
}
