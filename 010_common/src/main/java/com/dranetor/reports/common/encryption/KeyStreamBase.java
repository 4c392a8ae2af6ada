package com.dranetor.reports.common.encryption;

/**
 *  Base of the CFB-mode key streams.
 */
abstract class KeyStreamBase
{
    BlockCipher cipher;                                        // the underlying block cipher
    int blockSize;                                             // block cipher block size
    int feedbackSize;                                          // feedback size
    int position;                                              // position in key stream buffer
    byte    keyBlock[];                                        // cipher input block
    byte    keyStream[];                                       // cipher output block


    /**
     *  @param blockCipher The block cipher that generates the key stream.
     *  @param IV The IV. Must be at least one block long.
     *  @param feedbackByteSize The number of bytes to feedback. If 0, then the block
     *                          size is used.
     */
    public KeyStreamBase (BlockCipher blockCipher, byte[] IV, int feedbackByteSize) {
        int i;

        cipher = blockCipher;
        blockSize = cipher.blockSize();

        if (feedbackByteSize == 0)
            feedbackSize = blockSize;
        else
            feedbackSize = feedbackByteSize;

        position = 0;
        keyBlock = new byte[blockSize];

        for (i = 0; i < blockSize; i++)                         // start with the IV
            keyBlock [i] = IV[i];

        keyStream = new byte[blockSize];
        cipher.processBlock (keyBlock, keyStream);
        position = 0;
    }


    protected void refill () {
        int i;

        if (blockSize != feedbackSize) {
            //  Shift the input block and append the feedback bytes
            for (i = 0; i < blockSize - feedbackSize; i++)
                keyBlock[i] = keyBlock[i + feedbackSize];

            for (i = 0; i < feedbackSize; i++)
                keyBlock[i + (blockSize - feedbackSize)] = keyStream[i];
        }
        else
            System.arraycopy (keyStream, 0, keyBlock, 0, blockSize);

        //  Compute the next block of the key stream
        cipher.processBlock (keyBlock, keyStream);
        position = 0;
    }


    abstract public byte cipherByte (byte srcByte);


    public void transform (byte buffer[], int start, int end)  {
        for (int i = start; i < end; i++)
            buffer[i] = cipherByte (buffer[i]);
    }

}
