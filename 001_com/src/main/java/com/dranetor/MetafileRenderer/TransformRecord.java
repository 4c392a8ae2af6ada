/*
 * Reads an affine transform during validation and installs it as the device context's user
 * transform during playback, so validate must run before play.
 */
package com.dranetor.MetafileRenderer;

import java.awt.geom.AffineTransform;
import java.io.IOException;

/** 
	Reads a transform and applies it to the device context. 
 */ 
class TransformRecord extends EMFRecord
{
	private AffineTransform xform;
	
	boolean validate(Metafile mf)
	{
		try
		{
			xform = readTransform();
		}
		catch (IOException e) { return false; }
		return true;
	}

	public boolean play(final DeviceContext c, final int prevRec)
	{ 
		// Playback reports whatever success value the device context returns.
		return c.setUserTransform(xform);
	}
	
  	public String describe()
	{
  		StringBuffer b = new StringBuffer();
  		b.append(xform);
  		return b.toString();
	}
}
