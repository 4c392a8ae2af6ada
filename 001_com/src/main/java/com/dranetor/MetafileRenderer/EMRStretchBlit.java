package com.dranetor.MetafileRenderer;

import java.io.IOException;

/**
 * EMF stretch block transfer: the bit block transfer's fields, then the source width and height,
 * so the source is stretched onto the destination. As in EmfBitmapRecord, srcRect holds the
 * destination and destRect the source.
 */
class EMRStretchBlit extends EmfBitmapRecord {

	@Override
	void readDestination(int srcX, int srcY, int destWidth, int destHeight) throws IOException {
		int srcWidth = this.readInt32s();
		int srcHeight = this.readInt32s();
		this.destRect = this.makeRectangle(srcX, srcY, srcWidth, srcHeight, false);
		this.flagFirst = this.signsDiffer(srcWidth, destWidth);
		this.flagSecond = this.signsDiffer(srcHeight, destHeight);
	}
}
