/*
 * Decrypts CFB data. Each output byte is the ciphertext XORed with the keystream, and the
 * ciphertext itself is kept in keyStream so that refill feeds it into the register. transformBytes
 * splits a range into three parts: a head that finishes the current block, whole blocks handled in
 * an unrolled loop, and a tail done byte by byte.
 */
package com.dranetor.reports.common.encryption;

class CfbDecryptor extends CfbCipher
{
    public CfbDecryptor(Rijndael rijndael, byte[] iv)
    {
        this(rijndael, iv, 0);
    }

    public CfbDecryptor(Rijndael rijndael, byte[] iv, int feedbackSize)
    {
        super(rijndael, iv, feedbackSize);
    }

    // The incoming ciphertext byte replaces the keystream byte so it feeds the next block
    @Override
    public byte transformByte(byte input)
    {
        byte output;
        if (this.position == this.feedbackSize)
        {
            refill();
        }
        output = (byte)(this.keyStream[this.position] ^ input);
        this.keyStream[this.position++] = input;
        return output;
    }

    @Override
    public void transformBytes(byte[] buffer, int i, int j)
    {
        // Takes the bytes left in the current keystream block, limited to the range length. With
        // feedbackSize 16, position 10 and range 0..40, k is 6; the block loop then covers 6..21
        // and 22..37, and 38..39 go byte by byte.
        int k = this.feedbackSize != this.position ? this.feedbackSize - this.position : 0;
        if (k > j - i)
        {
            // A negative range length, such as an end index one below the start, clamps k to 0, so
            // the loops leave the buffer unchanged.
            k = Math.max(0, j - i);
        }
        for(int i1 = i;i1 < i + k; i1++)
        {
            buffer[i1] = transformByte(buffer[i1]);
        }

        int j1 = i + k;
        if(this.position == this.feedbackSize)
        {
            refill();
        }
        // whole blocks; the unrolled body assumes a 16-byte feedback size
        for(; j1 + this.feedbackSize <= j; refill()) {
            // The buffer is decrypted in place, so the ciphertext must be saved first to serve as
            // feedback.
            System.arraycopy(buffer, j1, this.savedCiphertext, 0, this.feedbackSize);

            buffer[(j1)] = (byte) (buffer[(j1)] ^ this.keyStream[this.position++]);
            j1++;
            buffer[(j1)] = (byte) (buffer[(j1)] ^ this.keyStream[this.position++]);
            j1++;
            buffer[(j1)] = (byte) (buffer[(j1)] ^ this.keyStream[this.position++]);
            j1++;
            buffer[(j1)] = (byte) (buffer[(j1)] ^ this.keyStream[this.position++]);
            j1++;

            buffer[(j1)] = (byte) (buffer[(j1)] ^ this.keyStream[this.position++]);
            j1++;
            buffer[(j1)] = (byte) (buffer[(j1)] ^ this.keyStream[this.position++]);
            j1++;
            buffer[(j1)] = (byte) (buffer[(j1)] ^ this.keyStream[this.position++]);
            j1++;
            buffer[(j1)] = (byte) (buffer[(j1)] ^ this.keyStream[this.position++]);
            j1++;

            buffer[(j1)] = (byte) (buffer[(j1)] ^ this.keyStream[this.position++]);
            j1++;
            buffer[(j1)] = (byte) (buffer[(j1)] ^ this.keyStream[this.position++]);
            j1++;
            buffer[(j1)] = (byte) (buffer[(j1)] ^ this.keyStream[this.position++]);
            j1++;
            buffer[(j1)] = (byte) (buffer[(j1)] ^ this.keyStream[this.position++]);
            j1++;

            buffer[(j1)] = (byte) (buffer[(j1)] ^ this.keyStream[this.position++]);
            j1++;
            buffer[(j1)] = (byte) (buffer[(j1)] ^ this.keyStream[this.position++]);
            j1++;
            buffer[(j1)] = (byte) (buffer[(j1)] ^ this.keyStream[this.position++]);
            j1++;
            buffer[(j1)] = (byte) (buffer[(j1)] ^ this.keyStream[this.position++]);
            j1++;

            // Puts the ciphertext where the keystream was, as transformByte does per byte, before
            // the loop's refill reads it.
            System.arraycopy(this.savedCiphertext, 0, this.keyStream, 0, this.feedbackSize);
        }

        for(int k1 = j1;k1 < j;k1++)
        {
            buffer[k1] = transformByte(buffer[k1]);
        }
    }

    /**
     * Field initializers run after the superclass constructor, so feedbackSize is already set and
     * this buffer holds one feedback block.
     */
    private final byte[] savedCiphertext = new byte[feedbackSize];


}
