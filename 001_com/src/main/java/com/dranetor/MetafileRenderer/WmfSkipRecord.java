/*
 * Reads and discards one unsigned 16-bit value. On play it calls setClipPath with null and returns
 * the context's result.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class WmfSkipRecord extends WMFRecord {

	@Override
	boolean read(Metafile metafile) {
		try {
			this.readInt16u();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public boolean play(DeviceContext context, int i) {
		return context.setClipPath(null);
	}
}
