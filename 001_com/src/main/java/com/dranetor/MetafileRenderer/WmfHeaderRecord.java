/*
 * Validates a header: the first 16-bit value must be 1, the version must be 256 or 768, and the
 * reserved word must be 0; otherwise read returns false. When the header is valid and a metafile
 * is given, only the dpi is stored. play does nothing and returns true.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class WmfHeaderRecord extends WMFRecord {

	@Override
	boolean read(Metafile metafile) {
		try {
			if(this.readInt16u() != 1) {
				return false;
			}

			int headerSize = this.readInt16u();
			int version = this.readInt16u();
			if(version != 256 && version != 768) {
				return false;
			}

			int fileSize = this.readInt32s();
			fileSize *= 2;
			int dpi = this.readInt16u();
			int maxRecordSize = this.readInt32s();
			maxRecordSize *= 2;
			int reserved = this.readInt16u();
			if(reserved != 0) {
				return false;
			}

			// Validation has already run at this point, so a null metafile still gets the true or
			// false result without anything being stored.
			if(metafile == null) {
				return true;
			}

			metafile.setDpi(dpi);
		} catch (IOException e) {
			return false;
		}

		return true;
	}

	@Override
	public boolean play(DeviceContext context, int i) {
		return true;
	}
}
