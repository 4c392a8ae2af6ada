/*
 * Decrypts a cipher-feedback stream one byte at a time or in bulk in place, XORing ciphertext with
 * keystream kept by FeedbackCipherBase. Each ciphertext byte consumed is written back into
 * outputBlock, so shiftRegister feeds ciphertext rather than plaintext into the next block,
 * matching the encrypting side.
 */
package com.jalrolor.reports.common.encryption;

class DecryptingFeedbackCipher
    extends FeedbackCipherBase
{
    public DecryptingFeedbackCipher(Rijndael cipher,byte[] initialVector)
    {
        this(cipher,initialVector,0);
    }

    public DecryptingFeedbackCipher(Rijndael cipher,byte[] initVect,int feedbackSize)
    {
        super(cipher,initVect,feedbackSize);
        previousBlock = new byte[this.feedbackSize];
    }

    public byte transform(byte theInputByte)
    {
        // The register is shifted lazily, only once another byte arrives, so a just-finished block
        // costs no cipher call until more data comes.
        if (position == feedbackSize)
        {
            shiftRegister();
        }
        byte retval = (byte)(outputBlock[position] ^ theInputByte);
        // Storing the incoming ciphertext byte, not the decrypted result, keeps the feedback equal
        // to what the encryptor produced.
        outputBlock[position++] = theInputByte;
        return retval;
    }

    /**
     * Holds one feedback block of ciphertext, saved before the unrolled pass overwrites those
     * bytes with plaintext.
     */
    private byte[] previousBlock;

    // len is the exclusive end index into b, not a byte count
    public void transformBytes(byte[] b,int off,int len)
    {
        int copysize = 0;
        // Counts the unused bytes left in the current keystream block, or 0 when it is exhausted;
        // with feedbackSize 16 and position 10 this is 6.
        copysize = feedbackSize == position?0:feedbackSize-position;
        int newoff;
        // The loop also stops at len, leaving position mid-block when the range is shorter than
        // that remainder.
        for (newoff = off; newoff < off+copysize && newoff < len; newoff++)
        {
            b[newoff] = transform(b[newoff]);
        }
        if (position == feedbackSize)
        {
            shiftRegister();
        }
        // Each pass decrypts sixteen bytes in place from newoff, with position counting up from 0
        // after the preceding shift.
        while (newoff+feedbackSize <= len)
        {
            System.arraycopy(b,newoff,previousBlock,0,feedbackSize);
            b[newoff] = (byte)(b[newoff] ^ outputBlock[(position++)]);
            newoff++;
            b[newoff] = (byte)(b[newoff] ^ outputBlock[(position++)]);
            newoff++;
            b[newoff] = (byte)(b[newoff] ^ outputBlock[(position++)]);
            newoff++;
            b[newoff] = (byte)(b[newoff] ^ outputBlock[(position++)]);
            newoff++;
            b[newoff] = (byte)(b[newoff] ^ outputBlock[(position++)]);
            newoff++;
            b[newoff] = (byte)(b[newoff] ^ outputBlock[(position++)]);
            newoff++;
            b[newoff] = (byte)(b[newoff] ^ outputBlock[(position++)]);
            newoff++;
            b[newoff] = (byte)(b[newoff] ^ outputBlock[(position++)]);
            newoff++;
            b[newoff] = (byte)(b[newoff] ^ outputBlock[(position++)]);
            newoff++;
            b[newoff] = (byte)(b[newoff] ^ outputBlock[(position++)]);
            newoff++;
            b[newoff] = (byte)(b[newoff] ^ outputBlock[(position++)]);
            newoff++;
            b[newoff] = (byte)(b[newoff] ^ outputBlock[(position++)]);
            newoff++;
            b[newoff] = (byte)(b[newoff] ^ outputBlock[(position++)]);
            newoff++;
            b[newoff] = (byte)(b[newoff] ^ outputBlock[(position++)]);
            newoff++;
            b[newoff] = (byte)(b[newoff] ^ outputBlock[(position++)]);
            newoff++;
            b[newoff] = (byte)(b[newoff] ^ outputBlock[(position++)]);
            newoff++;
            // Putting the saved ciphertext into outputBlock leaves it as sixteen transform calls
            // would have, so shiftRegister gets the right feedback.
            System.arraycopy(previousBlock,0,outputBlock,0,feedbackSize);
            shiftRegister();
        }
        // Bytes after the last whole pass go through transform one at a time and leave position
        // mid-block for the next call.
        for (; newoff < len; newoff++)
        {
            b[newoff] = transform(b[newoff]);
        }
    }
}
