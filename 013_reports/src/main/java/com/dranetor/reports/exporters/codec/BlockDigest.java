/*
 * Computes a 128-bit MD4 digest over bytes fed in pieces. update and updateBytes fill a 64-byte
 * buffer, and each time a block is complete transformBlock decodes it into 16 little-endian words
 * and mixes them into the four chaining values. digest appends 0x80 padding and then the 64-bit
 * little-endian bit count, so the final block is processed. It then writes stateA through stateD
 * as 16 little-endian bytes and resets. byteCount, buffer and the states are shared by all calls
 * on one instance, so one message must be finished or reset before the next begins.
 */
package com.dranetor.reports.exporters.codec;

import java.security.DigestException;

public class BlockDigest
{
    /**
     * digestInto caps its copy at this length; BLOCK_LENGTH sizes the buffer that collects partial
     * blocks.
     */
    public static final int DIGEST_LENGTH = 16; //16 bytes 128 bits
    public static final int BLOCK_LENGTH =  64; //64 bytes 512 bits

    //MD4 specific
    protected static final int INIT_A = 0x67452301; //1732584193
    /**
     * These, with INIT_A, are the starting chaining values that reset loads into stateA through
     * stateD.
     */
    protected static final int INIT_B = 0xEFCDAB89; //-271733879
    protected static final int INIT_C = 0x98BADCFE; //-1732584194
    protected static final int INIT_D = 0x10325476; //271733878
    
    /**
     * Chaining values; transformBlock adds each block's result into them, and digest serializes
     * them.
     */
    protected int stateA;
    protected int stateB;
    protected int stateC;
    protected int stateD;
    
    /**
     * Bytes fed since reset; byteCount % 64 is the next free buffer slot, and byteCount * 8 is the
     * bit length written at the end.
     */
    protected long byteCount;
    /**
     * Only the first byteCount % 64 bytes are live; reset leaves the contents, since a zero count
     * means they are overwritten before use.
     */
    protected final byte[] buffer;
    /**
     * Scratch for the decoded block, reused on every transformBlock call.
     */
    private final int[] words = new int[16]; //MD4 specific

    public BlockDigest(){
        buffer = new byte[BLOCK_LENGTH];
        reset();
    }
    
    protected int getDigestLength() { return DIGEST_LENGTH; }
    
    /**
     * Update this {@link BlockDigest} using the specified byte.
     * 
     * @param input
     *            the byte to update {@link BlockDigest} with.
     * 
     * @see java.security.MessageDigest#update(byte)
     */
    public void update(byte input)
    {
        // The slot is taken before the count grows, so it is this byte's own position.
        int index = (int) (byteCount % buffer.length);
    
        byteCount++;
        buffer[index] = input;
        
        // Filling slot 63 completes a block; after the transform the next byte starts again at
        // slot 0.
        if (index == (buffer.length -1))
        {
            transformBlock(buffer, 0);
        }
    }
    
    /**
     * Update this {@link BlockDigest} using the specified range of bytes.
     * 
     * @see java.security.MessageDigest#update(byte[], int, int)
     */
    public void updateBytes(byte[] input, int offset, int length)
    {
     
        int bufferNdx = (int) (byteCount % buffer.length);

        // The count is advanced once for the whole range; the steps below use only the fill level
        // taken above.
        byteCount += length;
        
        // partLen is how many bytes complete the current block. Example: fill 60 and length 100
        // give partLen 4; 4 bytes finish the buffer, input bytes 4..67 are transformed directly,
        // and the last 32 land at buffer slot 0, matching (60+100) % 64 = 32.
        int partLen = buffer.length - bufferNdx;
        int i = 0;

        if (length >= partLen)
        {
            System.arraycopy(input, offset, buffer, bufferNdx, partLen);

            transformBlock(buffer, 0);
            
            // i + 63 < length holds only while a full 64 bytes remain from offset + i.
            for (i = partLen; (i + buffer.length - 1) < (length); i += buffer.length)
            {
                transformBlock(input, offset + i);
            }

            bufferNdx = 0;
        }

        // If the range did not reach a block boundary, i is still 0 and all bytes are appended at
        // the old fill; a zero length copies nothing.
        if (i < length)
        {
            System.arraycopy(input, offset + i, buffer, bufferNdx, length - i);
        }
    }

    /**
     * Completes the digest and resets this {@link BlockDigest}.
     * 
     * @see java.security.MessageDigest#digest()
     */
    public byte[] digest()
    {
        /*
         * Pad out to multiple of 64.
         */
        byte[] padding = getPadding();
        // The length bytes are taken before padding is fed, because updateBytes advances byteCount
        // and the encoded length must count the message alone.
        byte[] length = getLengthBytes();
        
        //This should not throw array out of bounds unchecked bugs
        updateBytes(padding, 0, padding.length);
        // Padding always ends at fill 56, so these 8 bytes complete a block. Example: 10 bytes fed
        // give fill 10 and 46 padding bytes, so 10 + 46 + 8 = 64.
        updateBytes(length, 0, length.length);

        // Each state is written low byte first, giving stateA, stateB, stateC, stateD in
        // little-endian order.
        byte[] digest = new byte[] { 
                (byte) stateA, (byte) (stateA >>> 8), (byte) (stateA >>> 16), (byte) (stateA >>> 24),
                (byte) stateB, (byte) (stateB >>> 8), (byte) (stateB >>> 16), (byte) (stateB >>> 24),
                (byte) stateC, (byte) (stateC >>> 8), (byte) (stateC >>> 16), (byte) (stateC >>> 24),
                (byte) stateD, (byte) (stateD >>> 8), (byte) (stateD >>> 16), (byte) (stateD >>> 24) };

        // Reset so the instance can start a new message right away.
        reset();
        return digest;
    }

    /**
     * Completes the digest and copies it into the given buffer.
     * 
     * @see java.security.MessageDigest#digest(byte[], int, int)
     */
    protected int digestInto(byte[] buf, int offset, int len) throws DigestException
    {
        // Throws when offset is negative or offset + len runs past buf.
        if (offset < 0 || ((offset + len) > buf.length)) throw new DigestException();

        // Calling digest here also resets this instance; a len under 16 keeps only the first len
        // digest bytes.
        System.arraycopy(digest(), 0, buf, offset, Math.min(len, getDigestLength()));
        
        return Math.min(len, getDigestLength());
    }

    /**
     * Restores the initial state.
     * 
     * @see java.security.MessageDigest#reset()
     */
    public void reset()
    {
        // Clearing byteCount is enough; buffer contents are ignored until they are rewritten.
        stateA = INIT_A;
        stateB = INIT_B;
        stateC = INIT_C;
        stateD = INIT_D;

        byteCount = 0;
    }

    /**
     * Returns the padding, with the first byte being 128, and the rest 0.
     * Then the bit count is added, low bytes first, and then high bytes. 
     * The message is now a multiple of 512 bits long.
     * 
     * @return The message padding
     */
    protected byte[] getPaddingWithLength()
    {
        // Padding plus length in one array. Example: fill 60 gives padLen 120 - 60 = 60 and 68
        // bytes in all, so 60 + 68 = 128, two whole blocks.
        int ndx = (int)(byteCount % buffer.length);
        int padLen = (ndx < 56) ? (56 - ndx) : (120 - ndx);
        
        byte[] padding = new byte[padLen + 8];
        //First byte is 1000 0000b
        padding[0] = (byte) 0x80; 
        
        // Byte count times 8; the shift keeps the low 64 bits.
        long bitCount = byteCount << 3;
        //writedata in little-endian fashion
        padding[padLen++] = (byte) bitCount;
        padding[padLen++] = (byte) (bitCount >>> 8);
        padding[padLen++] = (byte) (bitCount >>> 16);
        padding[padLen++] = (byte) (bitCount >>> 24);
        padding[padLen++] = (byte) (bitCount >>> 32);
        padding[padLen++] = (byte) (bitCount >>> 40);
        padding[padLen++] = (byte) (bitCount >>> 48);
        padding[padLen] = (byte) (bitCount >>> 56);
       
        return padding;
    }
    
    protected byte[] getPadding()
    {
        int ndx = (int)(byteCount % buffer.length);
        // padLen is 1..56 when the fill is below 56 and 57..64 otherwise, so padding[0] always
        // exists and the fill ends at 56 mod 64.
        int padLen = (ndx < 56) ? (56 - ndx) : (120 - ndx);
        
        byte[] padding = new byte[padLen];

        //First byte is 1000 0000b
        padding[0] = (byte) 0x80; 

        return padding;
    }

    protected byte[] getLengthBytes()
    {
        // Eight bytes, low byte first, holding the message length in bits.
        byte[] b = new byte[8];
        
        long bitCount = byteCount << 3;
        
        //write data in little-endian fashion
        b[0] = (byte) bitCount;
        b[1] = (byte) (bitCount >>> 8);
        b[2] = (byte) (bitCount >>> 16);
        b[3] = (byte) (bitCount >>> 24);
        b[4] = (byte) (bitCount >>> 32);
        b[5] = (byte) (bitCount >>> 40);
        b[6] = (byte) (bitCount >>> 48);
        b[7] = (byte) (bitCount >>> 56);
        
        return b;
    }
    
    /*
     * Digest subblock of data. MD4 is hardcoded here
     */
    protected void transformBlock(byte[] data, int index)
    {
        // Reads 64 bytes from data starting at index; callers must leave that many bytes
        // available.
        int i = 0;
        
        //0x000000FF
        final int _MASK_8_ = (0xFFFFFFFF >>> 24);
        
        //read 512 bits in little-endian fashion 16 x 32 bits
        
        for (; i < 16; i++)
        {   
            // Little-endian: the bytes 01 02 03 04 become 0x04030201.
            words[i] = (data[index++] & _MASK_8_)         | ((data[index++] & _MASK_8_) << 8)
                    | ((data[index++] & _MASK_8_) << 16) | ((data[index++] & _MASK_8_) << 24);
        }

            // The rounds work on copies so the block's result can be added to the chaining values
            // at the end.
            int a = stateA;
            int b = stateB;
            int c = stateC;
            int d = stateD;

            /*
             * Round 1. F( X, Y, Z ) = ( X & Y ) | ( ~X & Z )
             */
            
            //0
            a += (b & c | ~b & d) + words[0];
            // Left rotate by 3; the unsigned shift >>> brings the high bits around without sign
            // fill. Round 1 rotates by 3, 7, 11 and 19 in turn.
            a = (a << 3) | (a >>> 29);
            
            //1
            d += (a & b | ~a & c) + words[1];
            d = (d << 7) | (d >>> 25);
            
            //2
            c += (d & a | ~d & b) + words[2];
            c = (c << 11) | (c >>> 21);
            
            //3
            b += (c & d | ~c & a) + words[3];
            b = (b << 19) | (b >>> 13);
            
            //4
            a += (b & c | ~b & d) + words[4];
            a = (a << 3) | (a >>> 29);
            
            //5
            d += (a & b | ~a & c) + words[5];
            d = (d << 7) | (d >>> 25);
            
            //6
            c += (d & a | ~d & b) + words[6];
            c = (c << 11) | (c >>> 21);
            
            //7
            b += (c & d | ~c & a) + words[7];
            b = (b << 19) | (b >>> 13);
            
            //8
            a += (b & c | ~b & d) + words[8];
            a = (a << 3) | (a >>> 29);
            
            //9
            d += (a & b | ~a & c) + words[9];
            d = (d << 7) | (d >>> 25);
            
            //10
            c += (d & a | ~d & b) + words[10];
            c = (c << 11) | (c >>> 21);
            
            //11
            b += (c & d | ~c & a) + words[11];
            b = (b << 19) | (b >>> 13);
            
            //12
            a += (b & c | ~b & d) + words[12];
            a = (a << 3) | (a >>> 29);
            
            //13
            d += (a & b | ~a & c) + words[13];
            d = (d << 7) | (d >>> 25);
            
            //14
            c += (d & a | ~d & b) + words[14];
            c = (c << 11) | (c >>> 21);
            
            //15
            b += (c & d | ~c & a) + words[15];
            b = (b << 19) | (b >>> 13);

            /*
             * Round 2. G( X, Y, Z ) = ( X & Y ) | ( X & Z ) | ( Y & Z )
             */
            
            //0
            a += (b & (c | d) | c & d) + words[0] + 0x5A827999;
            // Round 2 takes the words column-wise (0, 4, 8, 12, then 1, 5, 9, 13 and so on), adds
            // a fixed constant and rotates by 3, 5, 9 and 13.
            a = (a << 3) | (a >>> 29);
            
            //4
            d += (a & (b | c) | b & c) + words[4] + 0x5A827999;
            d = (d << 5) | (d >>> 27);
            
            //8
            c += (d & (a | b) | a & b) + words[8] + 0x5A827999;
            c = (c << 9) | (c >>> 23);
            
            //12
            b += (c & (d | a) | d & a) + words[12] + 0x5A827999;
            b = (b << 13) | (b >>> 19);
            
            //1
            a += (b & (c | d) | c & d) + words[1] + 0x5A827999;
            a = (a << 3) | (a >>> 29);
            
            //5
            d += (a & (b | c) | b & c) + words[5] + 0x5A827999;
            d = (d << 5) | (d >>> 27);
            
            //9
            c += (d & (a | b) | a & b) + words[9] + 0x5A827999;
            c = (c << 9) | (c >>> 23);
            
            //13
            b += (c & (d | a) | d & a) + words[13] + 0x5A827999;
            b = (b << 13) | (b >>> 19);
            
            //2
            a += (b & (c | d) | c & d) + words[2] + 0x5A827999;
            a = (a << 3) | (a >>> 29);
            
            //6
            d += (a & (b | c) | b & c) + words[6] + 0x5A827999;
            d = (d << 5) | (d >>> 27);
            
            //10
            c += (d & (a | b) | a & b) + words[10] + 0x5A827999;
            c = (c << 9) | (c >>> 23);
            
            //14
            b += (c & (d | a) | d & a) + words[14] + 0x5A827999;
            b = (b << 13) | (b >>> 19);
            
            //3
            a += (b & (c | d) | c & d) + words[3] + 0x5A827999;
            a = (a << 3) | (a >>> 29);
            
            //7
            d += (a & (b | c) | b & c) + words[7] + 0x5A827999;
            d = (d << 5) | (d >>> 27);
            
            //11
            c += (d & (a | b) | a & b) + words[11] + 0x5A827999;
            c = (c << 9) | (c >>> 23);
            
            //15
            b += (c & (d | a) | d & a) + words[15] + 0x5A827999;
            b = (b << 13) | (b >>> 19);

            /*
             * Round 3. H( X, Y, Z ) = X ^ Y ^ Z
             */
            
            //0
            a += (b ^ c ^ d) + words[0] + 0x6ED9EBA1;
            // Round 3 takes the words in the order 0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11,
            // 7, 15 and rotates by 3, 9, 11 and 15.
            a = (a << 3) | (a >>> 29);
            
            //8
            d += (a ^ b ^ c) + words[8] + 0x6ED9EBA1;
            d = (d << 9) | (d >>> 23);
            
            //4
            c += (d ^ a ^ b) + words[4] + 0x6ED9EBA1;
            c = (c << 11) | (c >>> 21);
            
            //12
            b += (c ^ d ^ a) + words[12] + 0x6ED9EBA1;
            b = (b << 15) | (b >>> 17);
            
            //2
            a += (b ^ c ^ d) + words[2] + 0x6ED9EBA1;
            a = (a << 3) | (a >>> 29);
            
            //10
            d += (a ^ b ^ c) + words[10] + 0x6ED9EBA1;
            d = (d << 9) | (d >>> 23);
            
            //6
            c += (d ^ a ^ b) + words[6] + 0x6ED9EBA1;
            c = (c << 11) | (c >>> 21);
            
            //14
            b += (c ^ d ^ a) + words[14] + 0x6ED9EBA1;
            b = (b << 15) | (b >>> 17);
            
            //1
            a += (b ^ c ^ d) + words[1] + 0x6ED9EBA1;
            a = (a << 3) | (a >>> 29);
            
            //9
            d += (a ^ b ^ c) + words[9] + 0x6ED9EBA1;
            d = (d << 9) | (d >>> 23);
            
            //5
            c += (d ^ a ^ b) + words[5] + 0x6ED9EBA1;
            c = (c << 11) | (c >>> 21);
            
            //13
            b += (c ^ d ^ a) + words[13] + 0x6ED9EBA1;
            b = (b << 15) | (b >>> 17);
            
            //3
            a += (b ^ c ^ d) + words[3] + 0x6ED9EBA1;
            a = (a << 3) | (a >>> 29);
            
            //11
            d += (a ^ b ^ c) + words[11] + 0x6ED9EBA1;
            d = (d << 9) | (d >>> 23);
            
            //7
            c += (d ^ a ^ b) + words[7] + 0x6ED9EBA1;
            c = (c << 11) | (c >>> 21);
            
            //15
            b += (c ^ d ^ a) + words[15] + 0x6ED9EBA1;
            b = (b << 15) | (b >>> 17);

            // Adding into the chaining values wraps modulo 2^32 through int overflow.
            stateA += a;
            stateB += b;
            stateC += c;
            stateD += d;
    }
}
