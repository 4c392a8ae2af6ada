/*
 * Reads a 32-bit point followed by a color. On play it paints that single point in that color and
 * returns true unconditionally.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Color;
import java.awt.Point;
import java.io.IOException;

class EmfPointColorRecord extends EMFRecord {

	private Point origin;
	private Color color;

	@Override
	boolean read(Metafile metafile) {
		try {
			// The point comes before the color; swapping these reads would misparse both fields.
			this.origin = this.readPoint32();
			this.color = this.readColor();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public boolean play(DeviceContext context, int i) {
		context.fillPoint(this.origin, this.color);
		return true;
	}

	@Override
	public String toText() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.origin).append(", ");
		buffer.append(this.color);
		return buffer.toString();
	}
}
