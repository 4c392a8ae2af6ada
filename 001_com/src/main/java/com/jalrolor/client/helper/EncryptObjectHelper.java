package com.jalrolor.client.helper;

/**
 * A mutable holder that passes input bytes and results in one object. All fields are public and
 * set by callers.
 */
public final class EncryptObjectHelper
{

    public EncryptObjectHelper()
   {
   }

     /** The bytes being encrypted **/
     public byte [] m_EncryptBytes = null;

     /** The length parameter **/
     public int  m_OutLength = 0;

     /** The bytes that have been encrypted **/
     public byte [] m_EncryptedBytes = null;

     /** True if the decryption and encryption succeeded **/
     public boolean  m_Res = false;


}
