package com.dranetor.MetafileRenderer;

import java.io.IOException;

/**
 * EMF stretched DIB: destination point, source rectangle, the bitmap's offsets and sizes, usage,
 * raster operation and destination size. As in EmfBitmapRecord, srcRect holds the destination and
 * destRect the source; a bottom-up DIB counts its source rows from the bottom.
 */
class EMRStretchDIBits extends BitmapDrawRecord {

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

			this.rasterOp = this.readInt32s();
			int destWidth = this.readInt32s();
			int destHeight = this.readInt32s();
			this.srcRect = this.makeRectangle(destX, destY, destWidth, destHeight, false);
			this.destRect = this.makeRectangle(srcX, srcY, srcWidth, srcHeight, false);
			this.flagFirst = this.signsDiffer(srcWidth, destWidth);
			this.flagSecond = this.signsDiffer(srcHeight, destHeight);
			if(headerSize > 0 && bitsSize > 0) {
				this.bitmap = this.readBitmap(headerOffset, bitsOffset);
			}
		} catch (IOException e) {
			return false;
		}

		this.checkBitmap(this.bitmap, metafile);
		if(this.bitmap != null) {
			this.applyRasterOp(metafile);
			DeviceContext.applyBitmapTransparency(this.bitmap, this.rasterOp);
			if(!this.bitmap.isTopDownDIB()) {
				this.destRect.y = this.bitmap.getHeight() - (this.destRect.y + this.destRect.height);
			}
		}

		return true;
	}

	@Override
	public String toText() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.bitmap).append(", ");
		buffer.append(this.destRect).append(", ");
		buffer.append(this.srcRect).append(", ");
		buffer.append(this.rasterOp);
		return buffer.toString();
	}
}
