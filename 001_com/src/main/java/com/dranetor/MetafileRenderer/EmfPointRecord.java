/*
 * Reads one 32-bit point and passes it to lineTo on play. play returns true unconditionally, and
 * toText prints the point.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Point;
import java.io.IOException;

class EmfPointRecord extends EMFRecord {

	private Point point;

	@Override
	boolean read(Metafile metafile) {
		try {
			this.point = this.readPoint32();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public boolean play(DeviceContext context, int i) {
		context.lineTo(this.point);
		return true;
	}

	@Override
	public String toText() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.point);
		return buffer.toString();
	}
}
