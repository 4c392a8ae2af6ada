/*
 * Reads one 16-bit dimension into an Extent and prints it in toText. Playing is left to
 * subclasses.
 */
package com.dranetor.MetafileRenderer;

import com.dranetor.Utilities.Extent;

import java.io.IOException;

class ExtentRecord extends WMFRecord
{
	Extent extent;

	@Override
	boolean read(Metafile metafile)
	{
		try
		{
			// If reading fails, extent stays unset and read returns false.
			this.extent = new Extent(this.readDimension16Reversed());
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	@Override
	public String toText()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.extent);
		return buffer.toString();
	}
}
