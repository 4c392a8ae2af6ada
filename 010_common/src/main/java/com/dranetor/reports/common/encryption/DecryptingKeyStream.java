package com.dranetor.reports.common.encryption;

/**
 *  Key stream for decryption in CFB mode.
 */
class DecryptingKeyStream extends KeyStreamBase
{
    private byte feedbackBuffer[];                              // saved ciphertext block

    /**
     *  Set decryption using the CFB mode of operation and a default feedback
     *  size of one block.
     *
     *  @param cipher The block cipher that generates the key stream.
     *  @param iv The IV for this decryption. Must be at least one block long.
     */
    public DecryptingKeyStream (BlockCipher cipher, byte iv[]) {
        this (cipher, iv, 0);
    }

    /**
     *  Set decryption using the CFB mode of operation.
     *
     *  @param cipher The block cipher that generates the key stream.
     *  @param iv The IV for this decryption. Must be at least one block long.
     *  @param feedbackByteSize The number of bytes to feedback. If 0, then the block
     *                          size is used.
     */
    public DecryptingKeyStream (BlockCipher cipher, byte iv[], int feedbackByteSize) {
        super (cipher, iv, feedbackByteSize);
        feedbackBuffer = new byte[feedbackSize];
    }


    public byte cipherByte (byte ciphertext) {
        //  Shift feedback buffer and gather feedback bytes and refill
        //  Only do this if we need to.
        if (position == feedbackSize)
            refill();

        byte replybyte = (byte)(keyStream[position] ^ ciphertext);

        keyStream[position++] = ciphertext;
        return (replybyte);
    }


    public void transform (byte buffer[], int start, int end)  {
        int startbytes = (feedbackSize == position) ? 0 : feedbackSize - position;

        for (int i = start; i < start + startbytes && i < end; i++)
            buffer[i] = cipherByte (buffer[i]);

        start += startbytes;

        if (position == feedbackSize)
            refill();

        while (start + feedbackSize <= end) {
            //  Unrolled for a 16-byte block; the ciphertext is saved first for feedback.
            System.arraycopy (buffer, start, feedbackBuffer, 0, feedbackSize);
            buffer[start] = (byte)(keyStream[position++] ^ buffer[start]);
            start++;
            buffer[start] = (byte)(keyStream[position++] ^ buffer[start]);
            start++;
            buffer[start] = (byte)(keyStream[position++] ^ buffer[start]);
            start++;
            buffer[start] = (byte)(keyStream[position++] ^ buffer[start]);
            start++;
            buffer[start] = (byte)(keyStream[position++] ^ buffer[start]);
            start++;
            buffer[start] = (byte)(keyStream[position++] ^ buffer[start]);
            start++;
            buffer[start] = (byte)(keyStream[position++] ^ buffer[start]);
            start++;
            buffer[start] = (byte)(keyStream[position++] ^ buffer[start]);
            start++;
            buffer[start] = (byte)(keyStream[position++] ^ buffer[start]);
            start++;
            buffer[start] = (byte)(keyStream[position++] ^ buffer[start]);
            start++;
            buffer[start] = (byte)(keyStream[position++] ^ buffer[start]);
            start++;
            buffer[start] = (byte)(keyStream[position++] ^ buffer[start]);
            start++;
            buffer[start] = (byte)(keyStream[position++] ^ buffer[start]);
            start++;
            buffer[start] = (byte)(keyStream[position++] ^ buffer[start]);
            start++;
            buffer[start] = (byte)(keyStream[position++] ^ buffer[start]);
            start++;
            buffer[start] = (byte)(keyStream[position++] ^ buffer[start]);
            start++;

            //  The saved ciphertext becomes the feedback block.
            System.arraycopy (feedbackBuffer, 0, keyStream, 0, feedbackSize);

            //  Compute the next block of the key stream.
            refill ();
        }

        for (int i = start; i < end; i++)
            buffer[i] = cipherByte (buffer[i]);
    }
}
