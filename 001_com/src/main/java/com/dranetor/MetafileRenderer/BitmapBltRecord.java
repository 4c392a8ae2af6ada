/*
 * Holds one bitmap block transfer whose fields are filled outside this class. On render it hands
 * the bitmap, source and destination rectangles, flip flags and raster operation to drawBitmap,
 * with null in the second and fourth arguments. validateRop marks the metafile unimplemented for
 * any raster operation other than the seven codes it lists.
 */
package com.dranetor.MetafileRenderer;

import com.dranetor.DIBitmap.DeviceIndependentBitmap;

import java.awt.Rectangle;

class BitmapBltRecord extends WMFRecord
{
	DeviceIndependentBitmap bitmap;
	Rectangle srcRect;
	Rectangle destRect;
	boolean flipX;
	boolean flipY;
	/**
	 * Starts as SRCCOPY, which validateRop accepts.
	 */
	int rasterOp = 0xcc0020;

	/**
	 * Zero counts as non-negative here, so -1 and 0 differ in sign, while 0 and 5 do not.
	 */
	boolean signsDiffer(int v1, int v2)
	{
		boolean a = v1>=0;
		boolean b = v2>=0;
		return a!=b;
	}

	void validateRop(Metafile mf)
	{
		if (this.rasterOp != 0xcc0020 && // SRCCOPY
			this.rasterOp != 0x330008 && // NOTSRCCOPY
			this.rasterOp != 0xf00021 && // PATCOPY
			this.rasterOp != 0x5a0049 && // PATINVERT
			this.rasterOp != 0x550009 && // DSTINVERT
			this.rasterOp != 0x42 &&     // BLACKNESS
			this.rasterOp != 0xff0062    // WHITENESS
			)
		{
			// be pessimistic for any other codes
			mf.markUnimplemented();
		}
	}

	@Override
	public boolean render(DeviceContext dc, int count)
	{
		return dc.drawBitmap(this.bitmap,
			null,
			this.srcRect,
			null,
			this.destRect,
			this.flipX,
			this.flipY,
			this.rasterOp);
	}
}
