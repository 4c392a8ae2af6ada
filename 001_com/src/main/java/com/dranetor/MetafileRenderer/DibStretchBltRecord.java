package com.dranetor.MetafileRenderer;

import java.io.IOException;

/**
	DIB stretch block transfer: raster operation, source size and origin,
	destination size and origin, then the DIB. No bitmap is read for raster
	operations that do not use a source; their record has a reserved word
	before the destination.
 */
class DibStretchBltRecord extends BitmapBltRecord {

	boolean validate(Metafile mf) {
		try {
			rasterOp = readInt32s();
			// PATCOPY, PATINVERT, DSTINVERT, BLACKNESS and WHITENESS carry no bitmap
			boolean bitmapPresent = !(rasterOp == 15728673 || rasterOp == 5898313 || rasterOp == 5570569 || rasterOp == 66 || rasterOp == 16711778);
			int srcHeight = readInt16s();
			int srcWidth = readInt16s();
			int srcY = readInt16s();
			int srcX = readInt16s();
			if (!bitmapPresent)
				readInt16s();
			int destHeight = readInt16s();
			int destWidth = readInt16s();
			int destY = readInt16s();
			int destX = readInt16s();
			srcRect = makeRectangle(srcX, srcY, srcWidth, srcHeight, false);
			destRect = makeRectangle(destX, destY, destWidth, destHeight, false);
			flipX = signsDiffer(srcWidth, destWidth);
			flipY = signsDiffer(srcHeight, destHeight);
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
