package com.dranetor.MetafileRenderer;

import java.io.IOException;

/**
 * EMF DIB set to the device: destination point, source rectangle, the bitmap's offsets and sizes,
 * usage, first scan line and scan line count. The source is copied unscaled. As in
 * EmfBitmapRecord, srcRect holds the destination and destRect the source; a bottom-up DIB counts
 * its source rows from the bottom.
 */
class EMRSetDIBitsToDevice extends BitmapDrawRecord
{
	@Override
	boolean read(Metafile metafile) {
		try {
			this.readRectangle32Ext(true);
			int destX = this.readInt32s();
			int destY = this.readInt32s();
			int srcX = this.readInt32s();
			int srcY = this.readInt32s();
			int srcWidth = this.readInt32s();
			int srcHeight = this.readInt32s();
			int headerOffset = this.readOffset();
			int headerSize = this.readInt32s();
			int bitsOffset = this.readOffset();
			int bitsSize = this.readInt32s();
			if(this.readInt32s() == 1) {
				metafile.markUnimplemented();
			}

			this.readDestination(destX, destY, srcWidth, srcHeight);
			this.destRect = this.makeRectangle(srcX, srcY, srcWidth, srcHeight, false);
			if(headerSize > 0 && bitsSize > 0) {
				this.bitmap = this.readBitmap(headerOffset, bitsOffset);
			}
		} catch (IOException e) {
			return false;
		}

		this.checkBitmap(this.bitmap, metafile);
		if(this.bitmap != null) {
			// Without a raster operation of its own the record keeps SRCCOPY, which neither marks the
			// metafile nor changes the bitmap.
			this.applyRasterOp(metafile);
			DeviceContext.applyBitmapTransparency(this.bitmap, this.rasterOp);
			if(!this.bitmap.isTopDownDIB()) {
				this.destRect.y = this.bitmap.getHeight() - (this.destRect.y + this.destRect.height);
			}
		}

		return true;
	}

	/**
	 * The destination takes the source width and height, so the bitmap is not stretched; the first
	 * scan line and scan line count that follow are not read.
	 */
	void readDestination(int destX, int destY, int srcWidth, int srcHeight) throws IOException {
		this.srcRect = this.makeRectangle(destX, destY, srcWidth, srcHeight, false);
	}
}
