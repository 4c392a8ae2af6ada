/*
 * Holds a 16-byte identifier and rejects a null or wrong-length array at construction. equals
 * compares the bytes position by position, and hashCode adds 37 times each byte to 17, so equal
 * byte contents give equal hashes. copyBytes returns a fresh array holding the same bytes.
 */
package com.dranetor.reports.common;

class Guid {
	public static final int LENGTH = 16;
	private byte[] bytes;
	
	public Guid(byte[] bytes) {
		if (bytes == null || bytes.length != LENGTH)
			throw new IllegalArgumentException("A GUID is exactly " + LENGTH + " bytes long");
		this.bytes = bytes;
	}

	/*
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object other) {
		if (other instanceof Guid) {
			Guid otherGuid = (Guid)other;
			for (int i = 0; i < LENGTH; i++) {
				if (this.bytes[i] != otherGuid.bytes[i]) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/*
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		int result = 17;
		for (int i=0; i < LENGTH; ++i) {
			result = result + (bytes[i]*37);
		}
		return result;
	}

	public byte[] copyBytes() {
		byte[] result = new byte[bytes.length];
		System.arraycopy(bytes, 0, result, 0, result.length);
		return result;
	}
	
	
}
