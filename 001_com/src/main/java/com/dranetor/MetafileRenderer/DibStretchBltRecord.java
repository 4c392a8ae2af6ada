package com.dranetor.MetafileRenderer;

import java.io.IOException;

/**
	DIB stretch block transfer: the bit block transfer's fields, with the
	source width and height before them, so the source is stretched onto the
	destination.
 */
class DibStretchBltRecord extends BitmapBlitRecord {

	int srcWidth;
	int srcHeight;

	void readSourceSize() throws IOException {
		srcHeight = readInt16s();
		srcWidth = readInt16s();
	}

	void setSource(int srcX, int srcY, int destWidth, int destHeight) {
		srcRect = makeRectangle(srcX, srcY, srcWidth, srcHeight, false);
		flipX = signsDiffer(srcWidth, destWidth);
		flipY = signsDiffer(srcHeight, destHeight);
	}
}
