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
        initVector = other.initVector;
        key = other.key;
        keyGenerated = other.keyGenerated;
    }

    public void generateKey()
    {
        key = new byte[16];
        SecureRandom rnd = new SecureRandom();
        for (int i = 0; i < 16; i++)
        {
            key[i] = (byte)(rnd.nextLong() & 255L);
        }
    }

    public boolean useIntegrity = false;
    public boolean useCompression = true;
    public int keySize = 256;
    public byte[] initVector = Rijndael.DEFAULT_INIT_VECTOR;
    public byte[] key = null;
    public boolean keyGenerated = false;
}
