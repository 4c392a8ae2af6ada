/*
 * Reversibly scrambles password bytes and converts them to printable text, and back again.
 * Encryption XORs each byte with a keystream taken from substitutionTable, writes marker byte 122,
 * then writes a frame: a four-character group holding the byte count, followed by groups that each
 * carry three bytes as four characters in 48..111. Each public string method calls its ...DB
 * method twice. The first call, given m_OutLength 0, fails and reports the needed size in
 * m_OutLength; the caller allocates that buffer and the second call fills it.
 */
package com.jalrolor.client.helper;

/**
 * Helper class for Password encryption / decryption.
 */
public final class PasswordEncryptHelper
{
    /**
     * primaryKey is at or above thresholdKey, so lookupTable reads the table rotated by 32 for it;
     * secondaryKey is below thresholdKey and reads the table unrotated.
     */
    private static final int primaryKey     = 800;
    private static final int secondaryKey   = 514;
    private static final int thresholdKey   = 600;
     
    
    /**
     * Decodes a frame that starts at pos of m_EncryptedBytes into m_EncryptBytes, taking
     * m_OutLength on entry as the output capacity. On return, m_Res false with m_OutLength 0 means
     * a malformed frame, m_Res false with a nonzero m_OutLength is the capacity the caller must
     * supply, and m_Res true leaves m_OutLength as the decoded byte count.
     */
    private static EncryptObjectHelper decodeFramed(EncryptObjectHelper p_DecodeFramedObj, int pos)
    {
        byte[] pBuff16 = p_DecodeFramedObj.m_EncryptedBytes;
        int len8 = pBuff16.length;

        short[] nTrioBytes = new short[3];

        if (isEncodedGroup(pBuff16, pos) == true)
        {
            nTrioBytes = unpackGroupShort(pBuff16, pos, nTrioBytes, 0);
            // The header's three bytes form a 24-bit big-endian count; for example 0, 1, 2 gives
            // 258.
            int nBuffLen = nTrioBytes[0] << 16 | nTrioBytes[1] << 8 | nTrioBytes[2];
            // The rest of the buffer must be exactly the size encodeFramed would produce for that
            // count; for 5 bytes that is 12 characters, header included.
            if (p_DecodeFramedObj.m_EncryptedBytes.length - pos != computeEncodedLength(nBuffLen))
            {
                p_DecodeFramedObj.m_OutLength = 0;
                p_DecodeFramedObj.m_Res = false;
                return p_DecodeFramedObj;
            }

            // The last group always writes three full bytes, so extra room is demanded: a count of
            // 5 writes 6 bytes and asks for a capacity of 8.
            if (p_DecodeFramedObj.m_OutLength < (nBuffLen+3))
            {
                p_DecodeFramedObj.m_OutLength = nBuffLen+3;
                p_DecodeFramedObj.m_Res = false;
                return p_DecodeFramedObj;
            }

            // Decoding starts after the four header characters; each group of four characters
            // yields three output bytes.
            int i = 4+pos, i2=0;
            while (i < len8)
            {
                if (isEncodedGroup(p_DecodeFramedObj.m_EncryptedBytes, i) == false)
                {
                    p_DecodeFramedObj.m_OutLength = 0;
                    p_DecodeFramedObj.m_Res = false;
                    return p_DecodeFramedObj;
                }

                p_DecodeFramedObj.m_EncryptBytes = unpackGroup(p_DecodeFramedObj.m_EncryptedBytes, i, p_DecodeFramedObj.m_EncryptBytes, i2);
                i = i + 4;
                i2 = i2 + 3;
            }
            p_DecodeFramedObj.m_OutLength = nBuffLen;
            p_DecodeFramedObj.m_Res = true;
        }
        else
        {
            p_DecodeFramedObj.m_OutLength = 0;
            p_DecodeFramedObj.m_Res = false;
        }
        return p_DecodeFramedObj;
    }

    /**
     * Writes m_EncryptBytes as a frame into m_EncryptedBytes from pos, checking m_OutLength as the
     * available room; when the room is too small it fails and reports the frame size instead.
     */
    private static EncryptObjectHelper encodeFramed(EncryptObjectHelper p_EncodeFramedObj, int pos)
    {
        byte[] trioBytes = new byte[3];
        int len8 = p_EncodeFramedObj.m_EncryptBytes.length;
        int nOutLen = computeEncodedLength(len8);

        // The length is stored as three bytes that decodeFramed reads back as bits 16..23, 8..15
        // and 0..7.
        trioBytes[0] = ByteHelper.LOBYTE(ByteHelper.HIWORD(len8));
        trioBytes[1] = ByteHelper.HIBYTE(ByteHelper.LOWORD(len8));
        trioBytes[2] = ByteHelper.LOBYTE(ByteHelper.LOWORD(len8));

        if (p_EncodeFramedObj.m_OutLength < nOutLen)
        {
            p_EncodeFramedObj.m_OutLength = nOutLen;
            p_EncodeFramedObj.m_Res = false;
            return p_EncodeFramedObj;
        }

        p_EncodeFramedObj.m_EncryptedBytes = encodeGroup(trioBytes, 0, p_EncodeFramedObj.m_EncryptedBytes, pos);
        int i = 0;
        pos = pos + 4;
      
        // Encodes every complete triple; with 7 bytes the loop runs for i = 0 and i = 3, then
        // stops at i = 6 with one byte left over.
        for (i = 0; i < len8-2; i = i + 3)
        {
            p_EncodeFramedObj.m_EncryptedBytes = encodeGroup(p_EncodeFramedObj.m_EncryptBytes, i, p_EncodeFramedObj.m_EncryptedBytes, pos);
            pos = pos + 4;
        }

        // A trailing one or two bytes are zero-padded to a full group; decodeFramed later drops
        // the padding by reporting the true count.
        trioBytes[0] = 0;
        trioBytes[1] = 0;
        trioBytes[2] = 0;
        if (len8 - i != 0)
        {
            for (int p = 0; p < len8-i ; p++)
            {
                trioBytes[p] = p_EncodeFramedObj.m_EncryptBytes[i+p];
            }
            p_EncodeFramedObj.m_EncryptedBytes = encodeGroup(trioBytes, 0, p_EncodeFramedObj.m_EncryptedBytes, pos);
        }
        p_EncodeFramedObj.m_OutLength = nOutLen; 
        p_EncodeFramedObj.m_Res = true;
        return p_EncodeFramedObj;
    }

    /**
     * Reads m_EncryptedBytes and writes plaintext into m_EncryptBytes, using m_OutLength as the
     * capacity on entry. Three forms are tried in order, and a form that fails only for lack of
     * room stops the search so the caller can retry with a larger buffer.
     */
    public static final EncryptObjectHelper decryptPasswordDB(EncryptObjectHelper p_DecryptPasswordObj) 
    {
        byte[]  pBuff16 = p_DecryptPasswordObj.m_EncryptedBytes;
        int     pLenOut8 = p_DecryptPasswordObj.m_OutLength;
        int     pos = 0;

        if ((pBuff16 == null) || pBuff16.length == 0)
        {
            p_DecryptPasswordObj.m_Res = false;
            p_DecryptPasswordObj.m_EncryptBytes = new byte[0];
            return p_DecryptPasswordObj;
        }
        
        // A leading 122 marks the form that encryptPasswordDB writes: a frame after the marker,
        // scrambled with primaryKey.
        if (pBuff16[pos] == 122)
        {
            pos = pos + 1;
            EncryptObjectHelper tempObj = decodeFramed(p_DecryptPasswordObj, pos);
            if (tempObj.m_Res)
            {
                tempObj = applyKeystream(tempObj, primaryKey, true);
                return tempObj;
            }
            else if (tempObj.m_OutLength != 0)
            {
                // A nonzero length here is a capacity request rather than a malformed frame, so
                // the remaining forms are not tried.
                tempObj.m_Res = false;
                return tempObj;
            }
        }
        
        // decodeFramed overwrote m_OutLength, so the caller's capacity is restored before an
        // unmarked frame is tried from offset 0 with secondaryKey.
        p_DecryptPasswordObj.m_OutLength = pLenOut8;
        EncryptObjectHelper tempObj2 = decodeFramed(p_DecryptPasswordObj, 0);
        if (tempObj2.m_Res)
        {
            tempObj2 = applyKeystream(tempObj2, secondaryKey, true);
            return tempObj2;
        }
        else if (tempObj2.m_OutLength != 0)
        {
            tempObj2.m_Res = false;
            return tempObj2;
        }

        // Neither frame matched, so the input is treated as raw XOR-scrambled bytes, which needs
        // room for the whole input.
        tempObj2.m_OutLength = pLenOut8;
        if (pLenOut8 >= pBuff16.length)
        {
            // With p_Copy false, the input bytes are first copied into the output buffer and then
            // XORed in place.
            EncryptObjectHelper tempObj3 = applyKeystream(tempObj2, secondaryKey, false);
            tempObj3.m_OutLength = pBuff16.length;
            return tempObj3;
        }

        // There is too little room, so the input length is reported as the capacity to allocate.
        tempObj2.m_Res = false;
        tempObj2.m_OutLength = pBuff16.length;
        return tempObj2;
    }

    /**
     * XORs the first min(m_EncryptBytes length, m_OutLength) bytes of m_EncryptBytes with the
     * keystream, optionally copying them from m_EncryptedBytes first. Because ~(~k ^ b) equals k ^
     * b, this is the same XOR that xorEncryptedBytes applies, which is why it undoes encryption
     * done with the same key.
     */
    private static EncryptObjectHelper applyKeystream(EncryptObjectHelper p_ApplyKeystreamObj, int key, boolean p_Copy)
	{
        byte[] pBuff16D = p_ApplyKeystreamObj.m_EncryptBytes;

        if (!p_Copy)
        {
            int copyLen = p_ApplyKeystreamObj.m_EncryptedBytes.length >= pBuff16D.length ? pBuff16D.length : p_ApplyKeystreamObj.m_EncryptedBytes.length;

            for (int i = 0; i < copyLen; i++)
            {
                pBuff16D[i] = p_ApplyKeystreamObj.m_EncryptedBytes[i];
            }
        }

        int nODPswdLen = pBuff16D.length >= p_ApplyKeystreamObj.m_OutLength ? p_ApplyKeystreamObj.m_OutLength : pBuff16D.length;
        for (int i = 0; i < nODPswdLen; i++)
        {
            // The keystream position steps through the table in runs of 43: i = 0 gives 11, i = 42
            // gives 10, and i = 43 jumps to 30. It must match the position xorEncryptedBytes
            // computes for the same i.
            int index = (i + 1) % 43 + 19 * (i / 43) + 10;

            while (index < 0)
            {
                index += 128;
            }

            // Reducing modulo 128 keeps the position inside the table.
            index %= 128;

            char pODXORKeyBytesTemp = (char)(lookupTable(key, index) & 0xFF);

            pBuff16D[i] = (byte)~(~(byte)pODXORKeyBytesTemp ^ pBuff16D[i]);
        }
        return p_ApplyKeystreamObj;
    }

    /**
     * Copies m_EncryptBytes into m_EncryptedBytes when they are different arrays, then XORs the
     * copy with the key's keystream, so m_EncryptedBytes must be at least as long as
     * m_EncryptBytes.
     */
    private static EncryptObjectHelper xorEncryptedBytes(EncryptObjectHelper p_EncryptedBytes, int key)
    {
        byte[] pODPswdUnicodesIn8 = p_EncryptedBytes.m_EncryptedBytes;
        byte[] pODPswdBytesOut8   = p_EncryptedBytes.m_EncryptBytes;

        if (pODPswdUnicodesIn8 != pODPswdBytesOut8)
        {
            for (int i = 0; i < pODPswdBytesOut8.length; i++)
            {
                pODPswdUnicodesIn8[i] = pODPswdBytesOut8[i];
            }
        }

        for (int i = 0; i < pODPswdBytesOut8.length; i++)
        {
            int index = (i + 1) % 43 + 19 * (i / 43) + 10;

            while (index < 0)
            {
                index += 128;
            }

            index %= 128;

            char pODXORKeyBytesTemp = (char)(lookupTable(key, index) & 0xFF);

            // Each output byte is the table entry XORed with the input byte, so applying this
            // twice with the same key restores the input.
            pODPswdUnicodesIn8[i] = (byte)((byte)pODXORKeyBytesTemp ^ pODPswdUnicodesIn8[i]);
        }

        return p_EncryptedBytes;
    }

    /**
     * The string is converted with the platform default charset, and the result is trimmed to the
     * frame length.
     */
    public static String encryptPassword(String p_EncryptPassword)
    {  
        if (p_EncryptPassword == null) return null;
        EncryptObjectHelper encryptObj = new EncryptObjectHelper();
        encryptObj.m_EncryptBytes  = null;
        if (p_EncryptPassword != null)
            encryptObj.m_EncryptBytes = p_EncryptPassword.getBytes();
        encryptObj.m_OutLength     = 0;
        encryptObj.m_EncryptedBytes= new byte[0];
        
        EncryptObjectHelper tempObj = encryptPasswordDB(encryptObj);
        
        // The first call, with m_OutLength 0, can only fail and report the size needed; a
        // zero-filled buffer of that size is then passed back for the real encoding. An empty
        // password makes both calls fail with length 0 and yields an empty string.
        if (!tempObj.m_Res)
        {
            tempObj.m_EncryptedBytes = new byte[tempObj.m_OutLength];
            for (int i=0; i<tempObj.m_EncryptedBytes.length; i++)
            {
                tempObj.m_EncryptedBytes[i] = 0;
            }
            tempObj = encryptPasswordDB(tempObj);
        }
    
        // The buffer is four bytes larger than the output written (16 against 13 for a 5-byte
        // password), so the string is cut at m_OutLength.
        String out = new String(tempObj.m_EncryptedBytes);
        out = out.substring(0, tempObj.m_OutLength);
        return out;
    }

    /**
     * Uses the same two-call pattern: the first decryptPasswordDB call reports the needed capacity
     * in m_OutLength, which stays set as the capacity for the second call. The result is cut to
     * the decoded length because the buffer can be longer than the plaintext.
     */
    public static String decryptPassword(String p_DecryptPassword)
    {  
        if (p_DecryptPassword == null) return null;
        EncryptObjectHelper encryptObj = new EncryptObjectHelper();
        encryptObj.m_EncryptedBytes = p_DecryptPassword.getBytes();
        encryptObj.m_OutLength     = 0;
        encryptObj.m_EncryptBytes = new byte[0];
        
        EncryptObjectHelper tempObj = decryptPasswordDB(encryptObj);
        
        if (!tempObj.m_Res)
        {
            tempObj.m_EncryptBytes = new byte[tempObj.m_OutLength];
            tempObj = decryptPasswordDB(tempObj);
        }
    
        return new String(tempObj.m_EncryptBytes, 0, tempObj.m_OutLength);
    }
    
    /**
     * Fills m_EncryptedBytes with marker 122 followed by a frame of the XOR-scrambled
     * m_EncryptBytes. It requires m_OutLength to be at least the frame size plus 4 and otherwise
     * fails, reporting that size.
     */
    public static final EncryptObjectHelper encryptPasswordDB(EncryptObjectHelper p_EncryptPasswordObj)
    {
        byte[] pBuff8 = p_EncryptPasswordObj.m_EncryptBytes;

        if ((pBuff8 == null) || pBuff8.length == 0) 
        {
            p_EncryptPasswordObj.m_Res = false;
            p_EncryptPasswordObj.m_EncryptedBytes = new byte[0];
            return p_EncryptPasswordObj;
        }

        // For a 5-byte input the frame is 12 characters, so a capacity of 16 is required.
        if (p_EncryptPasswordObj.m_OutLength < computeEncodedLength(pBuff8.length)+4)
        {   
            p_EncryptPasswordObj.m_Res = false;
            p_EncryptPasswordObj.m_OutLength = computeEncodedLength(pBuff8.length)+4;
            return p_EncryptPasswordObj;
        }

        byte[] pBuff16 = new byte[pBuff8.length];

        EncryptObjectHelper encryptObj = new EncryptObjectHelper();
        encryptObj.m_EncryptBytes = pBuff8;
        encryptObj.m_EncryptedBytes = pBuff16;
        // Scrambling writes to a fresh array, so the caller's plaintext array is only read here.
        encryptObj = xorEncryptedBytes(encryptObj, primaryKey);

        p_EncryptPasswordObj.m_EncryptedBytes[0] = 122; 
        // The marker takes one slot, so capacity is reduced before encodeFramed checks it, and the
        // returned length is raised by one afterwards to count the marker.
        p_EncryptPasswordObj.m_OutLength--;
        // From here the caller's object carries the scrambled bytes in m_EncryptBytes, and these
        // are what gets framed.
        p_EncryptPasswordObj.m_EncryptBytes = encryptObj.m_EncryptedBytes;
        EncryptObjectHelper outObj = encodeFramed(p_EncryptPasswordObj, 1);
        outObj.m_OutLength++;
        return outObj;
    }

    /**
     * Keys below thresholdKey read the table directly; other keys read it rotated by 32 and
     * wrapped at 128, so index 100 reads entry 4.
     */
    private static int lookupTable(int p_Key, int p_Index)
    {
        if (p_Key < thresholdKey)
        {
            return substitutionTable[p_Index];
        }
        else
        {
            return substitutionTable[(p_Index+32) % 128];     
        } 
    }

    private static boolean isEncodedGroup(byte[] g, int pos)
    {
        // A group needs four bytes; a shorter remainder is not an encoded group
        if (g.length < pos + 4)
        {
            return false;
        }
        // Each character must lie in 48..111, which is a 6-bit value after subtracting 48 and
        // matches what encodeGroup produces.
        if (((g[0+pos] - 48) & 0xC0) == 0 && (((g[1+pos] - 48) & 0xC0) == 0) && (((g[2+pos] - 48) & 0xC0) == 0) && (((g[3+pos] - 48) & 0xC0) == 0))
        {
            return true;
        }
        return false;
    }

    /**
     * The size is four header characters plus four per started group of three bytes: 5 bytes gives
     * 12, 6 gives 12 and 7 gives 16.
     */
    private static int computeEncodedLength(int nLen)
    {
        return (nLen+2)/3*4+4;
    }

    /**
     * Spreads three bytes over four 6-bit values. Values 0 and 3 hold the low six bits of bytes 0
     * and 2, whose top two bits go to bits 4..5 of values 1 and 2, and byte 1's two nibbles fill
     * bits 0..3 of values 1 and 2. Adding 48 turns each value into a character in 48..111.
     */
    private static final byte[] encodeGroup(byte[] g, int i, byte[] gEnc, int iEnc)
    {
        gEnc[0+iEnc] = (byte)(g[0+i] &  0x3F);                 //0x3F 0011 1111
        gEnc[1+iEnc] = (byte)((g[0+i] >> 2) & 0x30);          //0x30 0011 0000
        gEnc[1+iEnc] |= (byte)(g[1+i] & 0x0F);                //0x0F 0000 1111
        gEnc[2+iEnc] = (byte)((g[1+i] >> 4) & 0x0F);          //0x0F 0000 1111
        gEnc[2+iEnc] |= (byte)((g[2+i] >> 2) & 0x30);         //0x30 0011 0000
        gEnc[3+iEnc] = (byte)(g[2+i] & 0x3F);                 //0x3F 0011 1111

        gEnc[0+iEnc] += 0x30;                                 //0x30 0011 0000
        gEnc[1+iEnc] += 0x30;                                 //0x30 0011 0000
        gEnc[2+iEnc] += 0x30;                                 //0x30 0011 0000
        gEnc[3+iEnc] += 0x30;                                 //0x30 0011 0000

        return gEnc;
    }

    /**
     * Reverses encodeGroup for one group, writing three bytes into Buff at iEnc; the four input
     * characters are copied first, so the source array is left unchanged.
     */
    private static final byte[] unpackGroup(byte[] g, int i, byte[]Buff, int iEnc)
    {
        byte[] g2 = new byte[4];

        for(int pos = 0; pos < 4; pos++)
            g2[pos] = g[pos+i];

        g2[0] = (byte)(g2[0] - 0x30);  //0x30 0011 0000
        g2[1] = (byte)(g2[1] - 0x30);  //0x30 0011 0000
        g2[2] = (byte)(g2[2] - 0x30);  //0x30 0011 0000
        g2[3] = (byte)(g2[3] - 0x30);  //0x30 0011 0000

        Buff[0 + iEnc] = (byte) (g2[0] | (byte)((g2[1] & 0x30) << 2));    //0x30 0011 0000
        Buff[1 + iEnc] = (byte) ((g2[1] & 0x0F) | (byte)((g2[2] & 0x0F) << 4));    //0x0F 0000 1111
        Buff[2 + iEnc] = (byte) (g2[3] | (byte)((g2[2] & 0x30) << 2));                    //0x30 0011 0000

        return Buff;
    }

    /**
     * Performs the same reversal as unpackGroup but into shorts, so the header's byte values come
     * out as 0..255 rather than signed bytes and combine into the count without sign extension.
     */
    private static final short[] unpackGroupShort(byte[] g, int i, short[]Buff, int iEnc)
    {
        short[] g2 = new short[4];
        for(int pos = 0; pos < 4; pos++)
            g2[pos] = (short)g[pos+i];

        g2[0] = (short)(g2[0] - 0x30);					//0x30 0011 0000
        g2[1] = (short)(g2[1] - 0x30);					//0x30 0011 0000
        g2[2] = (short)(g2[2] - 0x30);					//0x30 0011 0000
        g2[3] = (short)(g2[3] - 0x30);					//0x30 0011 0000

        Buff[0 + iEnc] = (short)(g2[0] | ((g2[1] & 0x30) << 2));		//0x30 0011 0000
        Buff[1 + iEnc] = (short)((g2[1] & 0x0F) | ((g2[2] & 0x0F) << 4));	//0x0F 0000 1111
        Buff[2 + iEnc] = (short)(g2[3] | ((g2[2] & 0x30) << 2));		//0x30 0011 0000

        return Buff;
    }

    /**
     * Keystream source for lookupTable; every position reaching it has been reduced modulo 128.
     */
    private static final int[] substitutionTable =
    {
        84, 241, 152, 115, 46  , 134, 52,  36 , 198, 148, 82 , 39 , 166, 91 , 97 , 139, 211, 167, 242, 
        231, 107, 235, 141, 233, 112, 217, 13 , 17 , 62 , 144, 169, 226, 127, 205, 56 , 175, 246, 72 , 
        145, 38 , 229, 202, 69 , 52 , 191, 199, 252, 94 , 52 , 36 , 198, 38 , 229, 202, 13 , 17 , 62 , 
        233, 198, 148, 91 , 199, 233, 89 , 134, 130, 4  , 247, 211, 86 , 244, 58 , 100, 175, 211, 47 , 
        182, 195, 170, 182, 120, 77 , 58 , 15 , 131, 247, 106, 104, 139, 91 , 211, 42 , 58 , 211, 77 , 
        137, 95 , 158, 233, 239, 143, 127, 212, 221, 218, 173, 66 , 141, 97 , 144, 139, 100, 252, 1  , 
        2  , 48 , 49 , 50 , 233, 131, 236, 86 , 236, 91 , 95 , 19 , 233, 141
    };

}
