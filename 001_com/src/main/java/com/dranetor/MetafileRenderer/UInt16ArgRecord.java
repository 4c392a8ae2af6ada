/*
 * Reads one unsigned 16-bit value, from 0 to 65535, and when rendered sets it as the device
 * context's raster operation, returning setRasterOp's result.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class UInt16ArgRecord extends WMFRecord
{
	int value;

	@Override
	boolean parse(Metafile mf)
	{
		try
		{
			this.value = this.readInt16u();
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
		return dc.setRasterOp(this.value);
	}

	@Override
	public String describe()
	{
		StringBuffer buf = new StringBuffer();
		buf.append(this.value);
		return buf.toString();
	}
}
