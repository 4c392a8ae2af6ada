/*
 * A PointReader whose constructor sets closed to true for each instance.
 */
package com.dranetor.MetafileRenderer;

class FlaggedRecord extends PointReader {

	public FlaggedRecord() {
		this.closed = true;
	}
}
