/*
 * Holds cipher settings: two flags, a key size in bits, a block size, a default key, an optional
 * salt and whether the data is encrypted.
 */
package com.dranetor.reports.common.encryption;

import java.security.SecureRandom;

public class EncryptionInfo
{
    public boolean legacyFlag = false;
    public boolean modernFlag = true;
    public int keySizeBits = 256;
    /** Cipher block length in bytes. */
    public int blockSize = Rijndael.DEFAULT_BLOCK_SIZE;
    public byte[] defaultKey;
    public byte[] salt;
    public boolean encrypted;

    public EncryptionInfo()
    {
        this.defaultKey = Rijndael.DEFAULT_KEY;
        this.salt = null;
        this.encrypted = false;
    }

    public void copyFrom(EncryptionInfo other)
    {
        this.legacyFlag = other.legacyFlag;
        this.modernFlag = other.modernFlag;
        this.keySizeBits = other.keySizeBits;
        this.blockSize = other.blockSize;
        // Array references are shared, not cloned, so both objects see any later change to the
        // same key or salt arrays.
        this.defaultKey = other.defaultKey;
        this.salt = other.salt;
        this.encrypted = other.encrypted;
    }

    public void generateSalt()
    {
        // Each call replaces any earlier salt with 16 new random bytes.
        this.salt = new byte[16];
        SecureRandom random = new SecureRandom();
        random.nextBytes(this.salt);
    }
}
