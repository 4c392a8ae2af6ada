package com.jalrolor.reports.common.encryption;

/**
 * A block cipher run as a stream cipher. register holds the current block of key stream and
 * position the next byte of it to use; nextBlock runs the cipher over the register to make the
 * next block. What the register holds before that is the subclass's feedback (for CFB, the cipher
 * text of the block just done).
 */
abstract class BlockCipherStream
{
    protected final Rijndael cipher;
    protected final int blockSize;
    protected final byte[] register;
    protected int position;
    private final byte[] nextKeyStream;

    /**
     * feedbackSize 0 means whole-block feedback, the only kind the subclasses here use.
     */
    protected BlockCipherStream(Rijndael cipher, byte[] iv, int feedbackSize)
    {
        this.cipher = cipher;
        this.blockSize = cipher.getBlockSize();
        this.register = new byte[this.blockSize];
        this.nextKeyStream = new byte[this.blockSize];
        System.arraycopy(iv, 0, this.register, 0, this.blockSize);
        // A spent register, so the first byte transformed runs the cipher over the initial vector.
        this.position = this.blockSize;
    }

    protected void nextBlock()
    {
        this.cipher.processBlock(this.register, this.nextKeyStream);
        System.arraycopy(this.nextKeyStream, 0, this.register, 0, this.blockSize);
        this.position = 0;
    }

    public abstract byte transformByte(byte b);

    /**
     * count is the exclusive end index into buff, as in FeedbackCipherBase.transformBytes.
     */
    public abstract void transform(byte[] buff, int offset, int count);
}
