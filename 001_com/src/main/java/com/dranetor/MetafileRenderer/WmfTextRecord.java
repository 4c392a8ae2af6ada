package com.dranetor.MetafileRenderer;

import java.io.IOException;

/**
 * Reads the string with readChars.
 */
class WmfTextRecord extends TextBaseRecord {

	@Override
	String readString(int length) throws IOException {
		return this.readChars(length);
	}

}
