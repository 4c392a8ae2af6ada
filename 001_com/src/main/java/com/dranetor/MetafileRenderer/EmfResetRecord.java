/*
 * Skips a bounds rectangle when reading. On play it closes, strokes and then clears the current
 * path, matching EmfFillRecord but with strokePath in place of fillPath.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class EmfResetRecord extends EMFRecord {

	@Override
	boolean read(Metafile metafile) {
		try {
			this.readRectangle32Ext(true);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public boolean play(DeviceContext context, int i) {
		context.endPath();
		context.strokePath();
		context.abortPath();
		return true;
	}

}
