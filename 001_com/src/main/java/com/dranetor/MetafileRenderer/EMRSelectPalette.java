package com.dranetor.MetafileRenderer;

class EMRSelectPalette extends FlaggedIntRecord
{
	@Override
	public boolean play(DeviceContext dc, int count)
	{
		// the palette is not applied
		return false;
	}

}
