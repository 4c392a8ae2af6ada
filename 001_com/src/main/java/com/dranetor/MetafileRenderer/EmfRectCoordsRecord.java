/*
 * Reads four signed 32-bit values in the order startX, startY, endX, endY into package-visible
 * fields that subclasses can use. It adds no play behavior of its own, only a comma-separated
 * toText.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class EmfRectCoordsRecord extends EMFRecord {
	int startX;
	int startY;
	int endX;
	int endY;

	@Override
	boolean read(Metafile metafile) {
		try {
			this.startX = this.readInt32s();
			this.startY = this.readInt32s();
			this.endX = this.readInt32s();
			this.endY = this.readInt32s();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public String toText() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.startX).append(", ");
		buffer.append(this.startY).append(", ");
		buffer.append(this.endX).append(", ");
		buffer.append(this.endY);
		return buffer.toString();
	}
}
