package com.dranetor.MetafileRenderer;

/**
 * WMF text colour: read as the background colour is, but sets the foreground colour of the device
 * context, as the EMF TextColorRecord does.
 */
class TextColourRecord extends ColorRecord3
{
	@Override
	public boolean render(DeviceContext dc, int count)
	{
		return dc.setForegroundColor(this.color);
	}
}
