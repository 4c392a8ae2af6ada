/*
 * Value type for a 16-byte identifier: the constructor rejects any other length, and equality and
 * hashing are computed from the bytes.
 */
package com.dranetor.reports.common;

class Guid
{
    public static final int GUID_LENGTH = 16;
    private byte[] bytes;
    
    public Guid(final byte[] bytes) {
        this.bytes = null;
        if (bytes == null || bytes.length != 16) {
            throw new IllegalArgumentException("A GUID is exactly 16 bytes long");
        }
        // The caller's array is kept, not copied, so changing it later changes this Guid's
        // equality and hash.
        this.bytes = bytes;
    }
    
    public boolean equals(final Object o) {
        if (!(o instanceof Guid)) {
            return false;
        }
        final Guid guid = (Guid)o;
        for (int i = 0; i < 16; ++i) {
            if (this.bytes[i] != guid.bytes[i]) {
                return false;
            }
        }
        return true;
    }
    
    public int hashCode() {
        int hash = 17;
        for (int i = 0; i < 16; ++i) {
            // A plain sum of signed byte values, so any reordering of the same bytes gives the
            // same hash; only byte 0 set to 1 gives 17 + 37 = 54.
            hash += 37 * this.bytes[i];
        }
        return hash;
    }
}
