/*
 * Reads a 16-bit rectangle through readRectangleReversed16 and plays it as a fill followed by an
 * outline drawn over it. toText prints the bounds.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Rectangle;
import java.io.IOException;

class WmfRectRecord extends WMFRecord {
	Rectangle bounds;

	@Override
	boolean read(Metafile metafile) {
		try {
			this.bounds = this.readRectangleReversed16();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public boolean play(DeviceContext context, int i) {
		context.fillRect(this.bounds);
		context.drawRect(this.bounds);
		return true;
	}

	@Override
	public String toText() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.bounds);
		return buffer.toString();
	}
}
