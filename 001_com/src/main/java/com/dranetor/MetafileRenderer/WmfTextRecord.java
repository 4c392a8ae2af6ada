/*
 * Gives PolyTextOutRecord its text reader, which reads length characters through readAnsiString.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class WmfTextRecord extends PolyTextOutRecord {

	@Override
	String readText(int length) throws IOException {
		return this.readAnsiString(length);
	}

}
