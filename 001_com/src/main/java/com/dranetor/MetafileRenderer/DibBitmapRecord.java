/*
 * Loads a device-independent bitmap as a whole record, either through readBitmap or straight from
 * a DataInput, and makes the bitmap's pixel size the metafile frame. On play the full bitmap is
 * drawn onto that same rectangle, so source and destination match one to one.
 */
package com.dranetor.MetafileRenderer;

import com.dranetor.DIBitmap.DeviceIndependentBitmap;
import com.dranetor.Utilities.Extent;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.DataInput;
import java.io.IOException;

class DibBitmapRecord extends BMPRecord {

	private DeviceIndependentBitmap bitmap;
	private Rectangle bounds;

	@Override
	boolean read(Metafile metafile) {
		try {
			// Passes -1 for both offsets, where EmfBitmapRecord passes offsets read from the
			// record.
			this.bitmap = this.readBitmap(-1, -1);
			this.bounds = new Rectangle(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
			metafile.setFrame(this.bounds);
			Dimension resolution = this.bitmap.getResolution();
			// setResolution is called only when the bitmap reports a resolution.
			if (resolution != null) {
				metafile.setResolution(new Extent(resolution));
			}

			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Same steps as read, but the bitmap is built from the given input. A read failure returns
	 * false before setFrame runs.
	 */
	boolean loadBitmap(DataInput input, Metafile metafile) {
		try {
			this.bitmap = new DeviceIndependentBitmap(input);
			this.bounds = new Rectangle(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
			metafile.setFrame(this.bounds);
			Dimension resolution = this.bitmap.getResolution();
			if (resolution != null) {
				metafile.setResolution(new Extent(resolution));
			}

			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public boolean play(DeviceContext context, int i) {
		// Null color and transform, both flags false, and the same default raster op value as
		// BitmapDrawRecord.
		return context.drawBitmap(this.bitmap, null, this.bounds, null, this.bounds, false, false, 13369376);
	}

	@Override
	public String toText() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.bitmap).append(", ");
		buffer.append(this.bounds);
		return buffer.toString();
	}

}
