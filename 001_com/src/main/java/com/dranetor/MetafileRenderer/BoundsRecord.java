/*
 * Reads one 32-bit dimension into an Extent and reports it through describe; parse returns false
 * if the read throws.
 */
package com.dranetor.MetafileRenderer;

import com.dranetor.Utilities.Extent;

import java.io.IOException;

class BoundsRecord extends EMFRecord
{
	Extent bounds;

	@Override
	boolean parse(Metafile mf)
	{
		try
		{
			this.bounds = new Extent(this.readDimension32());
			return true;
		}
		catch (IOException ex)
		{
			return false;
		}
	}

	@Override
	public String describe()
	{
		StringBuffer buf = new StringBuffer();
		buf.append(this.bounds);
		return buf.toString();
	}
}
