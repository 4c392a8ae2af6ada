/*
 * Parses a bitmap transfer record in a fixed order: bounds, source rectangle, raster op,
 * destination origin, transform, color, a flag, then offsets and sizes of the bitmap header and
 * bits. The bitmap is loaded only when both sizes are positive. After parsing, the bitmap is
 * checked, unhandled raster ops are marked and transparency is applied from the raster op.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class EmfBitmapRecord extends BitmapDrawRecord {

	@Override
	boolean read(Metafile metafile) {
		try {
			// The bounds are read only to move past them; the value is discarded.
			this.readRectangle32Ext(true);
			int srcX = this.readInt32s();
			int srcY = this.readInt32s();
			int width = this.readInt32s();
			int height = this.readInt32s();
			// The record carries a single width and height, and readDestination reuses them for
			// the destination.
			this.srcRect = this.makeRectangle(srcX, srcY, width, height, false);
			this.rasterOp = this.readInt32s();
			int destX = this.readInt32s();
			int destY = this.readInt32s();
			this.transform = this.readTransform();
			this.color = this.readColor();
			boolean unsupported = this.readInt32s() == 1;
			if(unsupported) {
				metafile.markUnimplemented();
			}

			int headerOffset = this.readOffset();
			int headerSize = this.readInt32s();
			int bitsOffset = this.readOffset();
			int bitsSize = this.readInt32s();
			// Subclasses can override readDestination to build destRect differently; this version
			// reuses the source size.
			this.readDestination(destX, destY, width, height);
			// A zero or negative size for either part leaves bitmap null, so the raster op step
			// and the transparency step below are skipped.
			if(headerSize > 0 && bitsSize > 0) {
				this.bitmap = this.readBitmap(headerOffset, bitsOffset);
			}
		} catch (IOException e) {
			return false;
		}

		// Runs even when bitmap is null; a read failure has already returned false before this
		// point.
		this.checkBitmap(this.bitmap, metafile);
		if(this.bitmap != null) {
			this.applyRasterOp(metafile);
			DeviceContext.applyBitmapTransparency(this.bitmap, this.rasterOp);
		}

		return true;
	}

	void readDestination(int destX, int destY, int width, int height) throws IOException {
		this.destRect = this.makeRectangle(destX, destY, width, height, false);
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
