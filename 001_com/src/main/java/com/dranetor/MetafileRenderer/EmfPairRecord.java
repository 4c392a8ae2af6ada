/*
 * Reads two signed 32-bit values and passes them, in the same order, to setTextJustification on
 * play, returning the context's result. toText shows them as "first, second".
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class EmfPairRecord extends EMFRecord {

	private int first;
	private int second;

	@Override
	boolean read(Metafile metafile) {
		try {
			this.first = this.readInt32s();
			this.second = this.readInt32s();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public boolean play(DeviceContext context, int i) {
		return context.setTextJustification(this.first, this.second);
	}

	@Override
	public String toText() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.first).append(", ");
		buffer.append(this.second);
		return buffer.toString();
	}

}
