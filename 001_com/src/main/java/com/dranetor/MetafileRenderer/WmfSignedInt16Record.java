/*
 * Reads one signed 16-bit value, -32768 to 32767, and passes it to setTextCharacterExtra on play.
 * Unlike WmfInt16Record, the value can be negative.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class WmfSignedInt16Record extends WMFRecord {
	int value;

	@Override
	boolean read(Metafile metafile) {
		try {
			this.value = this.readInt16s();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public boolean play(DeviceContext context, int i) {
		return context.setTextCharacterExtra(this.value);
	}

	@Override
	public String toText() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.value);
		return buffer.toString();
	}
}
