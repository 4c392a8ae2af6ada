package com.dranetor.MetafileRenderer;

import com.dranetor.Utilities.Extent;

import java.awt.Rectangle;
import java.io.IOException;

/**
 * The placeable header before a WMF: key, handle, bounding box in logical units, logical units per
 * inch, reserved word and checksum. The bounding box is the metafile's frame and the units per
 * inch its resolution; window records read later replace the frame.
 */
class ApmHeaderRecord extends WMFRecord
{
	@Override
	boolean read(Metafile metafile)
	{
		try
		{
			this.readInt32s();
			this.readInt16u();
			Rectangle frame = this.readRectangle16();
			int inch = this.readInt16u();
			// A null metafile allows the header to be checked without storing anything.
			if (metafile != null)
			{
				metafile.setFrame(frame);
				metafile.setResolution(new Extent(inch, inch));
			}
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	@Override
	public boolean play(DeviceContext context, int index)
	{
		return true;
	}
}
