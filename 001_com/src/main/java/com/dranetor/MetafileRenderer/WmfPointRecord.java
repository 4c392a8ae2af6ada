/*
 * Reads two signed 16-bit values and passes them to translateClipPoint on play, returning the
 * context's result.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class WmfPointRecord extends WMFRecord {
	int posX;
	int posY;

	@Override
	boolean read(Metafile metafile) {
		try {
			// Y comes first in the record, so the reads run in reverse of the x, y order that play
			// and toText use.
			this.posY = this.readInt16s();
			this.posX = this.readInt16s();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public boolean play(DeviceContext context, int i) {
		return context.translateClipPoint(this.posX, this.posY);
	}

	@Override
	public String toText() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.posX).append(", ");
		buffer.append(this.posY);
		return buffer.toString();
	}
}
