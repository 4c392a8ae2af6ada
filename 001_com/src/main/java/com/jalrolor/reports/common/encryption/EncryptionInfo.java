/*
 * Holds the settings for an encrypted stream as public mutable fields: flags for integrity and
 * compression, key and block sizes, the init vector and the key. copyFrom lets one settings object
 * take over another's values, and generateKey fills key with 16 fresh random bytes.
 */
package com.jalrolor.reports.common.encryption;

import java.security.SecureRandom;

public class EncryptionInfo
{
    public EncryptionInfo() {}

    public void copyFrom(EncryptionInfo other)
    {
        useIntegrity = other.useIntegrity;
        useCompression = other.useCompression;
        keySize = other.keySize;
        // Arrays are assigned by reference, so both objects then share the same initVector and key
        // arrays.
        initVector = other.initVector;
        key = other.key;
        keyGenerated = other.keyGenerated;
        encrypt = other.encrypt;
    }

    public void generateKey()
    {
        key = new byte[16];
        SecureRandom rnd = new SecureRandom();
        for (int i = 0; i < 16; i++)
        {
            // Only the low 8 bits of each random long are kept.
            key[i] = (byte)(rnd.nextLong() & 255L);
        }
    }

    public boolean useIntegrity = false;
    public boolean useCompression = true;
    public int keySize = 256;
    public byte[] initVector = Rijndael.DEFAULT_INIT_VECTOR;
    public byte[] key = null;
    public boolean keyGenerated = false;
    /**
     * Whether a stream written with these settings is encrypted with key and initVector.
     */
    public boolean encrypt = false;
    /**
     * The cipher block size in bytes.
     */
    public int blockSize = Rijndael.BLOCK_SIZE;
}
