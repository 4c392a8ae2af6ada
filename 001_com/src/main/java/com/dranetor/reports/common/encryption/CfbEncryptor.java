package com.dranetor.reports.common.encryption;

class CfbEncryptor extends CfbCipher
{
    public CfbEncryptor(Rijndael rijndael, byte[] iv)
    {
        this(rijndael, iv, 0);
    }

    public CfbEncryptor(Rijndael rijndael, byte[] iv, int feedbackSize)
    {
        super(rijndael, iv, feedbackSize);
    }

    // The ciphertext byte replaces the keystream byte so it feeds the next block
    @Override
    public byte transformByte(byte input)
    {
        if (this.position == feedbackSize)
        {
            refill();
        }
        this.keyStream[this.position] = (byte) (this.keyStream[this.position] ^ input);
        return this.keyStream[(this.position++)];
    }
}
