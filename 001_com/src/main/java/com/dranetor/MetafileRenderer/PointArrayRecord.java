/*
 * Abstract base for point-list records. read skips a bounds rectangle, reads a count and then
 * reads that many points through the subclass's readPoint. play hands the array and the closed
 * flag to drawBezier.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Point;
import java.io.IOException;

abstract class PointArrayRecord extends EMFRecord {
	/**
	 * Passed to drawBezier on play; it stays false unless a subclass sets it.
	 */
	boolean closed = false;
	private Point[] points;

	@Override
	boolean read(Metafile metafile) {
		try {
			this.readRectangle32Ext(true);
			int count = this.readInt32s();
			// Rejects negative counts and counts above dataSize, which limits the array size to
			// the record's data size. For example, count 10 with dataSize 8 returns false before
			// anything is allocated.
			if(count < 0 || count > this.dataSize) {
				return false;
			}

			this.points = new Point[count];

			for(int i = 0; i < count; ++i) {
				this.points[i] = this.readPoint();
			}

			return true;
		} catch (IOException e) {
			return false;
		}
	}

	abstract Point readPoint() throws IOException;

	@Override
	public boolean play(DeviceContext context, int i) {
		context.drawBezier(this.points, this.closed);
		return true;
	}

	@Override
	public String toText() {
		StringBuffer buffer = new StringBuffer();

		for(int i = 0; i < this.points.length; ++i) {
			if(i > 0) {
				buffer.append(", ");
			}

			buffer.append(this.points[i]);
		}

		return buffer.toString();
	}

}
