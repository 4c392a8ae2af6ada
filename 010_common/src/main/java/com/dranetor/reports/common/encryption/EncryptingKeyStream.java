package com.dranetor.reports.common.encryption;

/**
 *  Key stream for encryption in CFB mode.
 */
class EncryptingKeyStream extends KeyStreamBase
{
    /**
     *  Set encryption using the CFB mode of operation and a default feedback
     *  size of one block.
     *
     *  @param cipher The block cipher that generates the key stream.
     *  @param iv The IV for this encryption. Must be at least one block long.
     */
    public EncryptingKeyStream (BlockCipher cipher, byte iv[]) {
        this (cipher, iv, 0);
    }

    /**
     *  Set encryption using the CFB mode of operation.
     *
     *  @param cipher The block cipher that generates the key stream.
     *  @param iv The IV for this encryption. Must be at least one block long.
     *  @param feedbackByteSize The number of bytes to feedback. If 0, then the block
     *                          size is used.
     */
    public EncryptingKeyStream (BlockCipher cipher, byte iv[], int feedbackByteSize) {
        super (cipher, iv, feedbackByteSize);
    }

    public byte cipherByte (byte plaintext) {
        //  Shift feedback buffer and gather feedback bytes and refill
        //  Only do this if we need to.
        if (position == feedbackSize)
            refill();

        // XOR the plaintext into the key stream; the resulting ciphertext
        // stays in the buffer as feedback for the next block.
        keyStream[position] ^= plaintext;
        return (keyStream[position++]);
    }
}
