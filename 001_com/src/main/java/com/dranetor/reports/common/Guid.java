package com.dranetor.reports.common;

/**
 * A Guid object represents a Globally Unique Identifier,
 * encoded as a 16 byte array.
 */
class Guid
{
	/**
	 * The number of bytes in a Guid (16 bytes)
	 */
	public final static int LENGTH = 16;

	/**
	 * The bytes that make up this Guid.
	 */
	private byte[] bytes;

	/**
	 * Constructs a Guid from a byte array.
	 * Throws an IllegalArgumentException exception if the byte array
	 * is not exactly 16 bytes long
	 */
	public Guid(byte[] bytes)
	{
		if ( bytes == null || bytes.length != LENGTH )
		{
			throw new IllegalArgumentException("A GUID is exactly 16 bytes long");
		}
				
        // The array is kept as given, so the caller must not change it afterwards. equals and
        // hashCode read it directly.
        this.bytes = bytes;
	}

	/**
	 * Overrides <code>Object.equals</code><br>
	 * <br>
	 * Returns whether <code>this</code> and <code>object</code>
	 * have the exact same bytes in their respective byte array.
	 * 
	 * @param object The object with which <code>this</code> must be compared.
	 * @return Whether <code>this</code> and <code>object</code> have the same bytes.
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object object)
	{
		// Also rejects null. Both sides hold exactly 16 bytes, so the loop cannot run past either
		// array.
		if ( !(object instanceof Guid) )
		{
			return false;
		}

		Guid objectAsGuid = (Guid) object;

		for ( int i = 0; i < Guid.LENGTH; i++ )
		{
			if ( this.bytes[i] != objectAsGuid.bytes[i] )
			{
				return false;
			}
		}

        return true;
	}

	/**
	 * Overrides <code>Object.hashCode()</code><br>
	 * <br> Sums the bytes of this Guid, each weighted by 37, onto a seed of 17.
	 * 
	 * @return An int hash code value for <code>this</code>
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Depends only on the bytes, matching equals. The sum ignores byte order, so permutations
		// of the same bytes collide. Bytes are signed, so the hash can fall below 17.
		int hash = 17;
		for ( int i = 0; i < Guid.LENGTH; i++ )
		{
			hash += 37 * this.bytes[i];
		}

		return hash;
	}

	/**
	 * Returns a copy of the byte array the makes up this guid.
	 * 
	 * @return A copy of the byte array the makes up this guid.
	 */
	public byte[] getBytes()
	{
		// Callers get a copy, so they cannot alter the stored bytes and, with them, the hash.
		byte[] result = new byte[this.bytes.length];
		System.arraycopy(this.bytes, 0, result, 0, result.length);
        return result;
	}
}
