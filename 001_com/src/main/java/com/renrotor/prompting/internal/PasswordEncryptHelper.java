/*
 * Turns a password string into a character frame and back. encrypt XORs the password bytes with a
 * position-keyed table and writes 'z'. It then writes a four-character length header and packs
 * every three bytes into four characters with codes 48..111. decrypt reverses this; input that is
 * not a valid 'z' frame is tried as a frame at offset 0, then as raw bytes XORed with the table
 * read directly. encodeObject and decodeObject share one EncryptObjectHelper whose length field is
 * both a size request and a result: a call with too small a length sets finished false and the
 * length needed, and the caller allocates that buffer and calls again.
 */
package com.renrotor.prompting.internal;

/**
 * Stateless; every method is static and passes data through the EncryptObjectHelper fields
 * payload, salt, length and finished.
 */
public final class PasswordEncryptHelper
{

    /**
     * Two passes: the first encodeObject call only reports the needed buffer size in p.length, the
     * second fills p.salt. For "abcd" (4 bytes) the request is encodedLength(4)+4 = 16, and the
     * returned string has 13 characters: 'z', a 4-character header and two 4-character chunks.
     */
    public static String encrypt(String pass)
    {
        if(pass == null)
            return null;
        EncryptObjectHelper p = new EncryptObjectHelper();
        p.payload = null;
        if(pass != null)
            p.payload = pass.getBytes();
        p.length = 0;
        p.salt = new byte[0];
        p = encodeObject(p);
        // For an empty password encodeObject reports length 0 on both calls, so the result is an
        // empty string.
        if(!p.finished)
        {
            p.salt = new byte[p.length];
            for(int i = 0; i < p.salt.length; i++)
                p.salt[i] = 0;

            p = encodeObject(p);
        }
        // The salt buffer is three bytes longer than the frame written (encodedLength plus the
        // 'z'), so the substring drops those unused trailing bytes.
        return new String(p.salt).substring(0, p.length);
    }

    /**
     * Mirrors encrypt: the first decodeObject pass sets p.length to the payload capacity needed
     * (header length plus 3, or the input length for unframed input). The second pass unpacks into
     * that buffer and leaves p.length as the real byte count used for the String.
     */
    public static String decrypt(String pass)
    {
        if(pass == null)
            return null;
        EncryptObjectHelper p = new EncryptObjectHelper();
        p.salt = pass.getBytes();
        p.length = 0;
        p.payload = new byte[0];
        p = decodeObject(p);
        if(!p.finished)
        {
            p.payload = new byte[p.length];
            p = decodeObject(p);
        }
        return new String(p.payload, 0, p.length);
    }

    /**
     * Tries three readings in order and returns at the first that succeeds or asks for a bigger
     * buffer: a 'z'-prefixed frame at offset 1 (method 800), a frame at offset 0 (method 514), and
     * finally the whole input as raw XORed bytes. A failed frame check leaves iter.length at 0,
     * which is what lets control fall through to the next reading.
     */
    public static final EncryptObjectHelper decodeObject(EncryptObjectHelper r)
    {
        byte obj[] = r.salt;
        if(obj == null || r.salt.length == 0)
        {
            r.finished = false;
            r.payload = new byte[0];
            return r;
        }
        int objlen = r.length;
        EncryptObjectHelper iter;
        if(obj[0] == 'z')
        {
            iter = decodeFrame(r, 1);
            if(iter.finished)
                return transform(iter, 800, true);
            if(iter.length != 0)
            {
                iter.finished = false;
                return iter;
            }
        }
        // decodeFrame set r.length to 0 on the failed 'z' attempt, so the caller's capacity is
        // restored before the offset 0 attempt.
        r.length = objlen;
        iter = decodeFrame(r, 0);
        if(iter.finished)
            return transform(iter, 514, true);
        if(iter.length != 0)
        {
            iter.finished = false;
            return iter;
        }
        // Raw fallback: the capacity is restored again, and a buffer at least as long as the input
        // is requested.
        iter.length = objlen;
        if(iter.length < obj.length)
        {
            iter.finished = false;
            iter.length = obj.length;
            return iter;
        }
        // skipFirstXor false makes transform copy the input bytes into payload before XORing them
        // in place.
        iter = transform(iter, 514, false);
        iter.length = obj.length;
        return iter;
    }

    /**
     * Validates the header chunk and checks that the rest has exactly encodedLength of the stored
     * byte count, then unpacks each four-character chunk into three payload bytes. r.length is
     * read as the payload capacity and overwritten with 0 on malformed input, with len+3 when more
     * room is needed, or with len on success.
     */
    private static EncryptObjectHelper decodeFrame(EncryptObjectHelper r, int offset)
    {
        int objlen = r.salt.length;
        short tmp[] = new short[3];
        if(!isEncodedChunk(r.salt, offset))
        {
            r.length = 0;
            r.finished = false;
            return r;
        }
        // unpackChunkShort keeps the three header bytes in 0..255, so the shifts below combine
        // them without sign extension.
        tmp = unpackChunkShort(r.salt, offset, tmp, 0);
        int len = tmp[0] << 16 | tmp[1] << 8 | tmp[2];
        // Example: a stored length of 4 needs (4+2)/3*4+4 = 12 characters after the offset; any
        // other count rejects the frame.
        if(r.salt.length - offset != encodedLength(len))
        {
            r.length = 0;
            r.finished = false;
            return r;
        }
        // The last chunk always writes three bytes, so up to two padding bytes land past len;
        // len+3 covers that.
        if(r.length < len + 3)
        {
            r.length = len + 3;
            r.finished = false;
            return r;
        }
        int ch = 0;
        int sch = 0;
        // Starts after the four-character header chunk.
        for(ch = 4 + offset; ch < objlen;)
        {
            if(!isEncodedChunk(r.salt, ch))
            {
                r.length = 0;
                r.finished = false;
                return r;
            }
            r.payload = unpackChunk(r.salt, ch, r.payload, sch);
            ch += 4;
            sch += 3;
        }

        r.length = len;
        r.finished = true;
        return r;
    }

    /**
     * The size check adds 4 to the frame length to leave room for the 'z' prefix. The payload is
     * XORed into a fresh array, so the caller's bytes are not changed.
     */
    public static final EncryptObjectHelper encodeObject(EncryptObjectHelper r)
    {
        byte obj[] = r.payload;
        if(obj == null || r.payload.length == 0)
        {
            r.finished = false;
            r.salt = new byte[0];
            return r;
        }
        if(r.length < encodedLength(obj.length) + 4)
        {
            r.finished = false;
            r.length = encodedLength(obj.length) + 4;
            return r;
        }
        byte ret[] = new byte[obj.length];
        EncryptObjectHelper p = new EncryptObjectHelper();
        p.payload = obj;
        p.salt = ret;
        EncryptObjectHelper xorInto = xorInto(p, 800);
        // 122 is the 'z' that decodeObject tests for.
        r.salt[0] = 122;
        // encodeFrame writes from offset 1, so length is lowered by one for its capacity check and
        // raised again afterwards, making the result count the 'z' byte: for 4 payload bytes, 12 +
        // 1 = 13.
        r.length--;
        r.payload = xorInto.salt;
        EncryptObjectHelper encodeFrame = encodeFrame(r, 1);
        encodeFrame.length++;
        return encodeFrame;
    }

    /**
     * Writes a header chunk holding the payload length as three bytes, which decodeFrame reads
     * back as tmp[0]<<16 | tmp[1]<<8 | tmp[2]. It then writes one chunk per full group of three
     * payload bytes, and a zero-padded chunk for a 1- or 2-byte remainder.
     */
    private static EncryptObjectHelper encodeFrame(EncryptObjectHelper r, int offset)
    {
        byte tmp[] = new byte[3];
        int objlen = r.payload.length;
        int newlen = encodedLength(objlen);
        tmp[0] = ByteHelper.lowByte(ByteHelper.highWord(objlen));
        tmp[1] = ByteHelper.highByte(ByteHelper.lowWord(objlen));
        tmp[2] = ByteHelper.lowByte(ByteHelper.lowWord(objlen));
        if(r.length < newlen)
        {
            r.length = newlen;
            r.finished = false;
            return r;
        }
        int sch = 0;
        int ch = 0;
        // the first chunk holds the payload length
        r.salt = packChunk(tmp, 0, r.salt, offset);
        // Stops once fewer than three bytes remain; for 4 bytes it packs bytes 0..2 at ch =
        // offset+4 and leaves sch = 3.
        for(ch += offset + 4; sch < objlen - 2; sch += 3)
        {
            r.salt = packChunk(r.payload, sch, r.salt, ch);
            ch += 4;
        }

        tmp[0] = 0;
        tmp[1] = 0;
        tmp[2] = 0;
        // Remainder 4-3 = 1 goes into tmp with the other two bytes zero; decodeFrame later drops
        // them by returning length len.
        if(objlen - sch != 0)
        {
            for(int i = 0; i < objlen - sch; i++)
                tmp[i] = r.payload[i + sch];

            r.salt = packChunk(tmp, 0, r.salt, ch);
        }
        r.length = newlen;
        r.finished = true;
        return r;
    }

    /**
     * Undoes xorInto: ~(~t ^ p) has the same low eight bits as t ^ p, so XORing again with the
     * same method's table restores the bytes. Only min(payload.length, first.length) bytes are
     * changed.
     */
    private static EncryptObjectHelper transform(EncryptObjectHelper first, int method, boolean skipFirstXor)
    {
        byte payload[] = first.payload;
        if(!skipFirstXor)
        {
            int len = first.salt.length >= payload.length ? payload.length : first.salt.length;
            for(int i = 0; i < len; i++)
                payload[i] = first.salt[i];

        }
        int finalLength = payload.length >= first.length ? first.length : payload.length;
        for(int i = 0; i < finalLength; i++)
        {
            // key table index derived from the byte position
            int j = 10 + 19 * (i / 43) + (i + 1) % 43;
            for(; j < 0; j += 128);
            j %= 128;
            payload[i] = (byte) ~((byte) ~tableValue(method, j) ^ payload[i]);
        }

        return first;
    }

    /**
     * Methods below 600 index the table directly; others read it rotated by 32 entries, so index
     * 11 reads TABLE[43].
     */
    private static int tableValue(int method, int i)
    {
        if(method < 600)
            return TABLE[i];
        else
            return TABLE[(i + 32) % 128];
    }

    /**
     * Copies payload into salt when they are different arrays, then XORs salt in place with the
     * same position-keyed table as transform; salt must be at least as long as payload.
     */
    private static EncryptObjectHelper xorInto(EncryptObjectHelper first, int method)
    {
        byte src[] = first.salt;
        byte dst[] = first.payload;
        if(src != dst)
            for(int i = 0; i < dst.length; i++)
                src[i] = dst[i];

        for(int i = 0; i < dst.length; i++)
        {
            // key table index derived from the byte position
            int j = 10 + 19 * (i / 43) + (i + 1) % 43;
            for(; j < 0; j += 128);
            j %= 128;
            src[i] = (byte) (src[i] ^ tableValue(method, j));
        }

        return first;
    }

    /**
     * Each of the four bytes minus 48 must fit in six bits, i.e. lie in 48..111. 'z' is 122,
     * giving 74, so a 'z'-prefixed string never passes as a chunk at offset 0.
     */
    private static boolean isEncodedChunk(byte buffer[], int offset)
    {
        return (buffer[0 + offset] - 48 & 0xc0) == 0 && (buffer[1 + offset] - 48 & 0xc0) == 0 && (buffer[2 + offset] - 48 & 0xc0) == 0 && (buffer[3 + offset] - 48 & 0xc0) == 0;
    }

    /**
     * Splits three bytes into four six-bit values: the low six bits of byte 0; its top two bits
     * with the low nibble of byte 1; the high nibble of byte 1 with the top two bits of byte 2;
     * and the low six bits of byte 2. Example: 0x41,0x42,0x43 become 1,18,20,3, stored as
     * 49,66,68,51.
     */
    private static final byte[] packChunk(byte from[], int fromOffset, byte dest[], int destOffset)
    {
        dest[0 + destOffset] = (byte) (from[0 + fromOffset] & 0x3f);
        dest[1 + destOffset] = (byte) (from[0 + fromOffset] >> 2 & 0x30);
        dest[1 + destOffset] |= (byte) (from[1 + fromOffset] & 0xf);
        dest[2 + destOffset] = (byte) (from[1 + fromOffset] >> 4 & 0xf);
        dest[2 + destOffset] |= (byte) (from[2 + fromOffset] >> 2 & 0x30);
        dest[3 + destOffset] = (byte) (from[2 + fromOffset] & 0x3f);
        dest[0 + destOffset] += 48;
        dest[1 + destOffset] += 48;
        dest[2 + destOffset] += 48;
        dest[3 + destOffset] += 48;
        return dest;
    }

    /**
     * Inverse of packChunk: 49,66,68,51 minus 48 give 1,18,20,3, which rebuild 0x41,0x42,0x43.
     */
    private static final byte[] unpackChunk(byte from[], int fromOffset, byte dest[], int destOffset)
    {
        byte tmp[] = new byte[4];
        for(int i = 0; i < 4; i++)
            tmp[i] = from[i + fromOffset];

        tmp[0] -= 48;
        tmp[1] -= 48;
        tmp[2] -= 48;
        tmp[3] -= 48;
        dest[0 + destOffset] = (byte) (tmp[0] | (tmp[1] & 0x30) << 2);
        dest[1 + destOffset] = (byte) (tmp[1] & 0xf | (tmp[2] & 0xf) << 4);
        dest[2 + destOffset] = (byte) (tmp[3] | (tmp[2] & 0x30) << 2);
        return dest;
    }

    private static final short[] unpackChunkShort(byte from[], int fromOffset, short dest[], int destOffset)
    {
        short tmp[] = new short[4];
        for(int i = 0; i < 4; i++)
            tmp[i] = from[i + fromOffset];

        tmp[0] -= 48;
        tmp[1] -= 48;
        tmp[2] -= 48;
        tmp[3] -= 48;
        dest[0 + destOffset] = (short) (tmp[0] | (tmp[1] & 0x30) << 2);
        dest[1 + destOffset] = (short) (tmp[1] & 0xf | (tmp[2] & 0xf) << 4);
        dest[2 + destOffset] = (short) (tmp[3] | (tmp[2] & 0x30) << 2);
        return dest;
    }

    // four output bytes per three input bytes, plus a four byte length header
    private static int encodedLength(int objectLength)
    {
        // Rounds up to whole chunks: 0 bytes give 4, 1 to 3 bytes give 8, and 4 bytes give 12.
        return (objectLength + 2) / 3 * 4 + 4;
    }

    private static final int ROUND_ONE_KEY = 800;
    private static final int ROUND_TWO_KEY = 514;
    private static final int SPLIT_KEY = 600;
    // 128-entry key table (placeholder values)
    private static final int TABLE[] = new int[128];
}
