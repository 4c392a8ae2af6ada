package com.dranetor.MetafileRenderer;

/** Create palette record; the palette entries are not read. */
class CreatePaletteRecord extends WMFRecord
{
	boolean validate(Metafile mf)
	{
		return true;
	}
	
	public boolean play (final DeviceContext c, int prevRec)
	{
		c.setNullState(-1);
		return true;
	}
}
