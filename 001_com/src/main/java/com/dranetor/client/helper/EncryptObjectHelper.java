/*
 * Holds two byte arrays, an int length and a boolean flag as public fields, with no behaviour.
 */
package com.dranetor.client.helper;

public final class EncryptObjectHelper
{
	public byte[] m_EncryptBytes = null;
	public int m_OutLength = 0;
	public byte[] m_EncryptedBytes = null;
	public boolean m_Res = false;

	public EncryptObjectHelper()
	{
	}

}//EncryptObjectHelper
