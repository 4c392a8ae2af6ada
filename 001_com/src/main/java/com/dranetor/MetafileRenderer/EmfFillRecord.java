/*
 * Skips a bounds rectangle when reading. On play it closes the current path, fills it and then
 * clears it, so a later path record starts empty.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class EmfFillRecord extends EMFRecord {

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
		context.fillPath();
		context.abortPath();
		return true;
	}

}
