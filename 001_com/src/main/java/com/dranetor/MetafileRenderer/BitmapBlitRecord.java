package com.dranetor.MetafileRenderer;

import java.io.IOException;

/**
	DIB bit block transfer. No bitmap is read for raster operations
	that do not use a source.
 */		
class BitmapBlitRecord extends BitmapBltRecord {

	boolean validate(Metafile mf) {
		try {
			rasterOp = readInt32s();
			// PATCOPY, PATINVERT, DSTINVERT, BLACKNESS and WHITENESS carry no bitmap
			boolean bitmapPresent = !(rasterOp == 15728673 || rasterOp == 5898313 || rasterOp == 5570569 || rasterOp == 66 || rasterOp == 16711778);
			readSourceSize();
			int srcY = readInt16s();
			int srcX = readInt16s();
			if (!bitmapPresent)
				readInt16s();
			int srcHeight = readInt16s();
			int srcWidth = readInt16s();
			int y = readInt16s();
			destRect = makeRectangle(readInt16s(), y, srcWidth, srcHeight, false);
			setSource(srcX, srcY, srcWidth, srcHeight);
			if (bitmapPresent)
				bitmap = readBitmap(-1, -1);
		}
		catch (IOException e) {
			return false;
		}
		
		checkBitmap(bitmap, mf);
		if (bitmap != null) {
			validateRop(mf);
			DeviceContext.applyBitmapTransparency(bitmap, rasterOp);
		}
		return true;
	}

	/**
		The block transfer has no source size of its own.
	 */
	void readSourceSize() throws IOException {
	}

	/**
		The source takes the destination's width and height, so the bitmap is not stretched.
	 */
	void setSource(int srcX, int srcY, int width, int height) {
		srcRect = makeRectangle(srcX, srcY, width, height, false);
	}

	public String describe() {
		StringBuffer b = new StringBuffer();
		b.append(bitmap).append(", ").append(destRect).append(", ").append(
				srcRect).append(", ").append(rasterOp);
		return b.toString();
	}
}
