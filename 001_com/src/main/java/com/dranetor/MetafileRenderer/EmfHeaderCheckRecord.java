/*
 * Accepts a record whose data size is 4 and whose signed 32-bit value is zero without further
 * work. Any other record falls through to EMFRecord's default read.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class EmfHeaderCheckRecord extends EMFRecord {

	@Override
	boolean read(Metafile metafile) {
		try {
			if(this.dataSize == 4 && this.readInt32s() == 0) {
				return true;
			} else {
				return super.read(metafile);
			}
		} catch (IOException e) {
			return false;
		}
	}

}
