/*
 * Cipher feedback (CFB) mode over a Rijndael block transform. The register is encrypted into a
 * keystream block, and subclasses XOR data against it byte by byte. Each subclass stores the
 * ciphertext back into keyStream, and refill shifts that ciphertext into the register to make the
 * next block. position counts the keystream bytes used in the current block and reaches
 * feedbackSize just before a refill.
 */
package com.dranetor.reports.common.encryption;

abstract class CfbCipher
{
    Rijndael cipher;
    int blockSize;
    int feedbackSize;
    int position;
    byte[] register;
    byte[] keyStream;

    public CfbCipher(Rijndael rijndael, byte[] iv, int i)
    {
        this.cipher = rijndael;
        this.blockSize = this.cipher.getBlockSize();
        // A feedbackSize of 0 selects full-block feedback, which the subclasses' two-argument
        // constructors pass.
        if(i == 0)
        {
            this.feedbackSize = this.blockSize;
        } else
        {
            this.feedbackSize = i;
        }
        this.position = 0;
        this.register = new byte[this.blockSize];
        // Only the first blockSize bytes of iv are read, so a shorter iv throws.
        for(int i1 = 0; i1 < this.blockSize; i1++)
        {
            this.register[i1] = iv[i1];
        }

        this.keyStream = new byte[this.blockSize];
        this.cipher.transformBlock(this.register, this.keyStream);
        this.position = 0;
    }

    // Shifts the feedback bytes into the register and encrypts it into a fresh keystream block
    protected void refill()
    {
        if(this.blockSize == this.feedbackSize)
        {
            System.arraycopy(this.keyStream, 0, this.register, 0, this.blockSize);
        } else
        {
            // Partial feedback with blockSize 16 and feedbackSize 8: register bytes 8..15 move to
            // 0..7, and the first 8 keystream bytes fill 8..15.
            for(int i = 0; i < this.blockSize - this.feedbackSize; i++)
            {
                this.register[i] = this.register[this.feedbackSize + i];
            }

            for(int j = 0; j < this.feedbackSize; j++)
            {
                this.register[j + (this.blockSize - this.feedbackSize)] = this.keyStream[j];
            }

        }
        this.cipher.transformBlock(this.register, this.keyStream);
        this.position = 0;
    }

    public abstract byte transformByte(byte input);

    public void transformBytes(byte[] buffer, int i, int j)
    {
        for(int k = i; k < j; k++)
        {
            buffer[k] = transformByte(buffer[k]);
        }
    }
}
