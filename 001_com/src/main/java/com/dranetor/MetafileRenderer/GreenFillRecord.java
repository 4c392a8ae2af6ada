package com.dranetor.MetafileRenderer;

import java.awt.Color;

/** 
	Sets a green brush state in place of the created brush. 
 */ 
class GreenFillRecord extends WMFRecord
{
	public boolean play(final DeviceContext c, final int prevRec)
	{ 
		c.setBrushState(-1, 0, Color.green, 0);
		return true;
	}
}
