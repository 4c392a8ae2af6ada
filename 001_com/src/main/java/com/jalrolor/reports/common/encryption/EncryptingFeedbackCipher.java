/*
 * Encrypts one byte at a time in cipher-feedback mode: each input byte is XORed with the next
 * keystream byte, and the resulting ciphertext replaces that keystream byte in outputBlock so
 * shiftRegister later feeds it back.
 */
package com.jalrolor.reports.common.encryption;

class EncryptingFeedbackCipher
    extends FeedbackCipherBase
{
    public EncryptingFeedbackCipher(Rijndael cipher,byte[] initialVector)
    {
        this(cipher,initialVector,0);
    }

    public EncryptingFeedbackCipher(Rijndael cipher,byte[] initVect,int feedbackSize)
    {
        super(cipher,initVect,feedbackSize);
    }

    public byte transform(byte theInputByte)
    {
        if (position == feedbackSize)
        {
            shiftRegister();
        }
        byte retval = outputBlock[position];
        retval = (byte)(retval ^ theInputByte);
        outputBlock[position++] = retval;
        return retval;
    }
}
