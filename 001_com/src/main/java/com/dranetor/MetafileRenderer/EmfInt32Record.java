/*
 * Reads one signed 32-bit value and passes it to setFillRule on play, returning the context's
 * result. toText prints the number alone.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class EmfInt32Record extends EMFRecord {

	private int value;

	@Override
	boolean read(Metafile metafile) {
		try {
			this.value = this.readInt32s();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public boolean play(DeviceContext context, int i) {
		return context.setFillRule(this.value);
	}

	@Override
	public String toText() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.value);
		return buffer.toString();
	}

}
