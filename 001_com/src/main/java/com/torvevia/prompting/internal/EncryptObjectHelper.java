/*
 * Mutable carrier for the password routines: input bytes, output bytes, required or produced
 * length, success flag.
 */
package com.torvevia.prompting.internal;

public final class EncryptObjectHelper {
	public byte[] m_EncryptBytes;
	public int m_OutLength;
	public byte[] m_EncryptedBytes;
	public boolean m_Res;

	public EncryptObjectHelper() {
		m_EncryptBytes = null;
		m_OutLength = 0;
		m_EncryptedBytes = null;
		m_Res = false;
	}
}
