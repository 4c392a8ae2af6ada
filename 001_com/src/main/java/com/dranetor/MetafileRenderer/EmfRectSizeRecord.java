/*
 * Reads a bounds rectangle and a 32-bit size and plays them as a rounded rectangle. fillRoundRect
 * runs before drawRoundRect, so the outline sits over the fill.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;

class EmfRectSizeRecord extends EMFRecord {

	private Rectangle bounds;
	private Dimension size;

	@Override
	boolean read(Metafile metafile) {
		try {
			// Unlike EmfFillRecord, this record keeps the rectangle as the shape's bounds.
			this.bounds = this.readRectangle32Ext(true);
			this.size = this.readDimension32();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public boolean play(DeviceContext context, int i) {
		context.fillRoundRect(this.bounds, this.size);
		context.drawRoundRect(this.bounds, this.size);
		return true;
	}

	@Override
	public String toText() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.bounds).append(", ");
		buffer.append(this.size);
		return buffer.toString();
	}
}
