/*
 * Parses a region fill in four steps: a bounds rectangle, an argument count, a mode word whose
 * high bit flags inversion, and a region that is read only when the count is positive. Rendering
 * fills that region with the current brush.
 */
package com.dranetor.MetafileRenderer;

import java.awt.geom.Area;
import java.io.IOException;

class EMRFillRegion extends EMFRecord
{
	private Area region;
	private boolean inverted;
	private int mode;

	@Override
	boolean parse(Metafile mf)
	{
		try
		{
			// The rectangle's return value is not kept by this class.
			super.readRectangle32Ext(true);
			
			// read arguments
			int args = this.readInt32s();

			this.mode = this.readInt32s();

			// the high bit flags an inverted fill
			this.inverted = ((this.mode & 0x80000000) != 0);
			// Masking off the high bit leaves a non-negative mode; for example, 0x80000002 becomes
			// mode 2 with inverted set.
			this.mode = (this.mode & 0x7fffffff);

			// read region
			if (args > 0)
			{
				this.region = this.readRegion();
			}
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
		// When the count was zero or negative, no region was read, so rendering draws nothing.
		if (this.region != null)
		{
			dc.fillShapeWithBrush(this.region, this.inverted, this.mode);
		}
		return true;
	}

	@Override
	public String describe()
	{
		StringBuffer buf = new StringBuffer();
		buf.append(this.region==null ? null : this.region.getBounds()).append(", ");
		buf.append(this.inverted).append(", ");
		buf.append(this.mode);
		return buf.toString();
	}
}
