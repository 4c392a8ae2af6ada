/*
 * Holds the cipher-feedback state shared by the encrypting and decrypting subclasses: inputBlock
 * is the feedback register, outputBlock holds keystream for the bytes from position on, and
 * position counts bytes used in the current block. The block cipher only ever runs forward here,
 * through cipher.processBlock.
 */
package com.jalrolor.reports.common.encryption;

abstract class FeedbackCipherBase
{
    protected void shiftRegister()
    {
        // Full-block feedback copies all of outputBlock, which by now holds ciphertext; otherwise,
        // for blockSize 16 and feedbackSize 8, inputBlock[0..7] takes the old inputBlock[8..15]
        // and inputBlock[8..15] takes outputBlock[0..7].
        if (blockSize == feedbackSize)
        {
            System.arraycopy(outputBlock,0,inputBlock,0,blockSize);
        }
        else
        {
            for (int i = 0; i < blockSize-feedbackSize; i++)
            {
                inputBlock[i] = inputBlock[(i+feedbackSize)];
            }
            for (int i = 0; i < feedbackSize; i++)
            {
                inputBlock[(i+(blockSize-feedbackSize))] = outputBlock[i];
            }
        }
        cipher.processBlock(inputBlock,outputBlock);
        position = 0;
    }

    abstract public byte transform(byte inputByte);

    public FeedbackCipherBase(Rijndael cipher,byte[] initialVector,int feedbackSize)
    {
        this.cipher = cipher;
        blockSize = this.cipher.getBlockSize();
        // A feedbackSize of 0 selects full-block feedback.
        if (feedbackSize == 0)
        {
            this.feedbackSize = blockSize;
        }
        else
        {
            this.feedbackSize = feedbackSize;
        }
        position = 0;
        inputBlock = new byte[blockSize];
        for (int i = 0; i < blockSize; i++)
        {
            // Reads the first blockSize bytes of initialVector, so it must be at least that long.
            inputBlock[i] = initialVector[i];
        }
        outputBlock = new byte[blockSize];
        // The first keystream block is the encrypted initial vector.
        this.cipher.processBlock(inputBlock,outputBlock);
        position = 0;
    }

    // len is the exclusive end index into b, not a byte count
    public void transformBytes(byte[] b,int off,int len)
    {
        for (int i = off; i < len; i++)
        {
            b[i] = transform(b[i]);
        }
    }

    Rijndael cipher;
    int blockSize;
    int feedbackSize;
    int position;
    byte[] inputBlock;
    byte[] outputBlock;
}
