package com.dranetor.MetafileRenderer;

import java.io.IOException;

/**
 * EMF stretched DIB: the set-to-device record's fields up to the usage, then raster operation and
 * destination size, so the source is stretched onto the destination. As in EmfBitmapRecord, srcRect
 * holds the destination and destRect the source.
 */
class EMRStretchDIBits extends EMRSetDIBitsToDevice {

	@Override
	void readDestination(int destX, int destY, int srcWidth, int srcHeight) throws IOException {
		this.rasterOp = this.readInt32s();
		int destWidth = this.readInt32s();
		int destHeight = this.readInt32s();
		this.srcRect = this.makeRectangle(destX, destY, destWidth, destHeight, false);
		this.flagFirst = this.signsDiffer(srcWidth, destWidth);
		this.flagSecond = this.signsDiffer(srcHeight, destHeight);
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
