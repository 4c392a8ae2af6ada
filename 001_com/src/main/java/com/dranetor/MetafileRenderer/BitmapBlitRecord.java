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
			int srcY = readInt16s();
			int srcX = readInt16s();
			if (!bitmapPresent)
				readInt16s();
			int srcHeight = readInt16s();
			int srcWidth = readInt16s();
			int y = readInt16s();
			destRect = makeRectangle(readInt16s(), y, srcWidth, srcHeight, false);
			srcRect = makeRectangle(srcX, srcY, srcWidth, srcHeight, false);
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

	public String describe() {
		StringBuffer b = new StringBuffer();
		b.append(bitmap).append(", ").append(destRect).append(", ").append(
				srcRect).append(", ").append(rasterOp);
		return b.toString();
	}
}
