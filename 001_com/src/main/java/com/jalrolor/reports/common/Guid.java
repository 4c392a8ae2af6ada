/*
 * Wraps exactly 16 bytes as a value that is compared and hashed byte by byte.
 */
package com.jalrolor.reports.common;

class Guid {
	public static final int GUID_LENGTH = 16;
	private byte[] bytes;

	// CHECKSTYLE:OFF
	public Guid(byte[] bytes) {
		// CHECKSTYLE:ON
		if (bytes == null || bytes.length != 16) {
			throw new IllegalArgumentException("A GUID is exactly 16 bytes long");
		}
		// The array is kept, not copied, so later changes by the caller show through; getBytes
		// hands out a copy.
		this.bytes = bytes;

	} // end Guid(byte[])

	@Override
	public boolean equals(Object other) {
		if (other instanceof Guid) {
			Guid otherGuid = (Guid)other;
			byte index = 0;

			while (index < 16) {
				if (this.bytes[index] != otherGuid.bytes[index]) {
					return false;
				}

				++index;
			}

			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		int hash = 17;

		for (int index = 0; index < 16; ++index) {
			// Bytes are signed and summed regardless of position, so reordered bytes give the same
			// hash, and a byte of -1 adds -37.
			hash += 37 * this.bytes[index];
		}

		return hash;
	}

	public byte[] getBytes() {
		byte[] copy = new byte[this.bytes.length];
		System.arraycopy(this.bytes, 0, copy, 0, copy.length);
		return copy;
	}

} // end class Guid
