/*
 * Reads and writes a 14-byte block marking a spilled field: two zero bytes, four 0xFF bytes, then
 * the data offset and data length stored through LERawData at block offsets 6 and 10.
 */
package com.dranetor.reports.saveddata.batch;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.jalrolor.reports.common.filemanagement.LERawData;

public class SpilledFieldInfo {

	public static final int limit = 512;

	// Size of a SpilledFieldInfo block
	public static final int blockSize = 2 + 4 + 4 + 4;

	// true if the field is spilled
	boolean spilled = false;

	// the offset of the actual data in the extent
	int dataOffset = -1; // 4 bytes

	// the actual size of the field data
	int dataLength = -1; // 4 bytes

	public SpilledFieldInfo(boolean _spilled, int _dataOffset, int dataLength) {
		this.spilled = _spilled;
		this.dataOffset = _dataOffset;
		this.dataLength = dataLength;
	}

	public SpilledFieldInfo(byte[] buffer, int offset) {
		load(buffer, offset);
	}

	public static boolean isSpilled(byte[] buffer, int offset) {
		// Fewer than 14 bytes left after offset means no block fits, so the data counts as not
		// spilled.
		if (buffer.length - offset < blockSize) {
			return false;
		}
		else {
			// The 0xFF bytes are compared with -1 because Java bytes are signed.
			return buffer[offset + 0] == 0
				&& buffer[offset + 1] == 0
				&& buffer[offset + 2] == -1
				&& buffer[offset + 3] == -1
				&& buffer[offset + 4] == -1
				&& buffer[offset + 5] == -1;
		}
	}

	void load(byte[] buffer, int offset) {
		spilled = isSpilled(buffer, offset);

		// Offset and length are only read for a spilled block; otherwise they keep their prior
		// values, which are -1 for the buffer constructor.
		if (spilled) {
			Assertions.checkWithMessage(buffer.length - offset >= blockSize, "The buffer.length - offset is < SpilledFieldInfoBlockSize.");

			dataOffset = (int) LERawData.getUnsignedInt(buffer,offset + 2 + 4);
			dataLength = (int) LERawData.getUnsignedInt(buffer,offset + 2 + 4 + 4);
		}
	}

	void store(byte[] buffer, int offset) {
		Assertions.checkWithMessage(spilled, "The field is NOT spilled.");

		buffer[offset + 0] = (byte) 0;
		buffer[offset + 1] = (byte) 0;
		buffer[offset + 2] = (byte) 0xFF;
		buffer[offset + 3] = (byte) 0xFF;
		buffer[offset + 4] = (byte) 0xFF;
		buffer[offset + 5] = (byte) 0xFF;

		LERawData.putLongAsInt((long) dataOffset,buffer,offset + 2 + 4);
		LERawData.putLongAsInt((long) dataLength,buffer,offset + 2 + 4 + 4);
	}

}
