/*
 * A PolygonReader whose constructor sets closed to true on every instance.
 */
package com.dranetor.MetafileRenderer;

class EmfFlagStateRecord extends PolygonReader {

	public EmfFlagStateRecord() {
		this.closed = true;
	}

}
