package com.dranetor.MetafileRenderer;

import java.awt.Color;
import java.io.IOException;

/**
 * WMF text colour: sets the foreground colour of the device context, as the EMF TextColorRecord
 * does.
 */
class TextColourRecord extends WMFRecord
{
	Color color;

	@Override
	boolean parse(Metafile mf)
	{
		try
		{
			this.color = this.readColor();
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
		return dc.setForegroundColor(this.color);
	}

	@Override
	public String describe()
	{
		StringBuffer buf = new StringBuffer();
		buf.append(this.color);
		return buf.toString();
	}
}
