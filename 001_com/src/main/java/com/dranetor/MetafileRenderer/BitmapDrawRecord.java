/*
 * Holds every parameter of a bitmap drawing record and passes all of them to
 * DeviceContext.drawBitmap on play. Subclasses such as EmfBitmapRecord fill the fields while
 * reading.
 */
package com.dranetor.MetafileRenderer;

import com.dranetor.DIBitmap.DeviceIndependentBitmap;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

class BitmapDrawRecord extends EMFRecord {
	DeviceIndependentBitmap bitmap;
	Color color;
	Rectangle destRect;
	AffineTransform transform;
	Rectangle srcRect;
	boolean flagFirst;

	/**
	 * True when exactly one of the two values is negative. Zero counts as non-negative, so (0, -1)
	 * gives true and (0, 5) gives false.
	 */
	boolean signsDiffer(int first, int second) {
		return (first >= 0) != (second >= 0);
	}

	/**
	 * Default raster op value, the same one DibBitmapRecord passes to drawBitmap; readers may
	 * overwrite it from the record.
	 */
	int rasterOp = 13369376;
	boolean flagSecond;

	// Marks the metafile when the raster operation is not one of the handled ones.
	void applyRasterOp(Metafile metafile) {
		// Seven values are accepted; any other value, including a negative one, only sets the mark
		// and never stops reading or playing.
		if(this.rasterOp != 13369376 && this.rasterOp != 3342344 && this.rasterOp != 15728673 && this.rasterOp != 5898313 && this.rasterOp != 5570569 && this.rasterOp != 66 && this.rasterOp != 16711778) {
			metafile.markUnimplemented();
		}

	}

	@Override
	public boolean play(DeviceContext context, int i) {
		return context.drawBitmap(this.bitmap, this.color, this.destRect, this.transform, this.srcRect, this.flagFirst, this.flagSecond, this.rasterOp);
	}

}
