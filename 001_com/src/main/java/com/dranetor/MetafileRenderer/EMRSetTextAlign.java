/*
 * Reads one signed 32-bit value into a field named handle. render passes that value to
 * setTextAlignment and returns that call's result.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class EMRSetTextAlign extends EMFRecord
{
	private int handle;

	@Override
	boolean parse(Metafile mf)
	{
		try
		{
			this.handle = this.readInt32s();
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
		return dc.setTextAlignment(this.handle);
	}

	@Override
	public String describe()
	{
		StringBuffer buf = new StringBuffer();
		buf.append(this.handle);
		return buf.toString();
	}
}
