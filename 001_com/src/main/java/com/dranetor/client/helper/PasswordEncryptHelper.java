/*
 * Turns a password into a printable string and back. Bytes are XORed with entries of a 128-entry
 * key table. Each three bytes then become four characters from 0x30 to 0x6F, placed behind a
 * four-character length header and a leading 'z'. The DB methods share one EncryptObjectHelper
 * whose m_OutLength is the capacity going in and the size coming out. When m_Res is false with a
 * nonzero size, the caller must allocate that many bytes and call again, as encryptPassword and
 * decryptPassword do.
 */
package com.dranetor.client.helper;

/**
 * DB Password utility helper class for password field
 * encryption/decryption.
 */

public final class PasswordEncryptHelper
{
  private static final int keyTierLarge = 800;
  private static final int keyTierSmall = 514;
  private static final int keyTierBoundary = 600;
  // Key stream table of 128 entries; the values here are placeholders
  private static final int[] keyTable = new int[128];

  /*
   * Decodes the 4-byte length header at off and the following blocks into
   * m_EncryptBytes. If the output buffer is too small, m_OutLength receives
   * the needed size and m_Res is false.
   */
  private static EncryptObjectHelper decodeFrame(EncryptObjectHelper e, int off)
  {
    int frmSize = e.m_EncryptedBytes.length;
    short[] quad = new short[3];
    if (!isEncodedBlock(e.m_EncryptedBytes, off))
    {
      e.m_OutLength = 0;
      e.m_Res = false;
      return e;
    }
    quad = decodeQuadToShorts(e.m_EncryptedBytes, off, quad, 0);
    // Three header bytes, high first, give the plaintext length; e.g. {0,0,5} gives 5.
    int len = (quad[0] << 16) | (quad[1] << 8) | quad[2];
    if ((e.m_EncryptedBytes.length - off) != encodedLength(len))
    {
      e.m_OutLength = 0;
      e.m_Res = false;
      return e;
    }
    // Triplets may write up to len + 2 bytes; a nonzero m_OutLength here means a frame with a
    // short buffer, while 0 means not a frame.
    if (e.m_OutLength < len + 3)
    {
      e.m_OutLength = len + 3;
      e.m_Res = false;
      return e;
    }
    int offP;
    int offD = 0;
    for (offP = 4 + off; offP < frmSize; offP += 4)
    {
      if (!isEncodedBlock(e.m_EncryptedBytes, offP))
      {
        e.m_OutLength = 0;
        e.m_Res = false;
        return e;
      }
      e.m_EncryptBytes = decodeTriplet(e.m_EncryptedBytes, offP, e.m_EncryptBytes,
          offD);
      offD += 3;
    }
    // Padding bytes of the last triplet stay in the buffer past m_OutLength.
    e.m_OutLength = len;
    e.m_Res = true;
    return e;
  }

  /*
   * Writes a 4-byte length header at off followed by the encoded blocks of
   * m_EncryptBytes into m_EncryptedBytes.
   */

  private static EncryptObjectHelper encodeFrame(EncryptObjectHelper e, int off)
  {
    byte[] quad = new byte[3];
    byte[] pt = e.m_EncryptBytes;
    int len = pt.length;
    int outLen = encodedLength(len);
    // decodeFrame reads these back as the high, middle and low bytes of len.
    quad[0] = ByteHelper.LOBYTE(ByteHelper.HIWORD(len));
    quad[1] = ByteHelper.HIBYTE(ByteHelper.LOWORD(len));
    quad[2] = ByteHelper.LOBYTE(ByteHelper.LOWORD(len));
    // m_OutLength is the room left from off; encryptPasswordDB lowers it by one for the prefix.
    if (e.m_OutLength < outLen)
    {
      e.m_OutLength = outLen;
      e.m_Res = false;
      return e;
    }
    int offD = 0;
    int offP = 0;

    e.m_EncryptedBytes = encodeTriplet(quad, offD, e.m_EncryptedBytes, off);
    off += 4;
    // E.g. len 5 encodes bytes 0-2 here, stops at offP 3, and pads the last two into the zeroed
    // quad.
    for (offP = 0; offP < len - 2; offP += 3)
    {
      e.m_EncryptedBytes = encodeTriplet(pt, offP, e.m_EncryptedBytes, off);
      off += 4;
    }
    quad[0] = quad[1] = quad[2] = 0;
    if (len - offP != 0)
    {
      for (int i = 0; i < len - offP; i++)
        quad[i] = pt[i + offP];
      e.m_EncryptedBytes = encodeTriplet(quad, offD, e.m_EncryptedBytes, off);
    }
    e.m_OutLength = outLen;
    e.m_Res = true;
    return e;
  }

  public static final EncryptObjectHelper decryptPasswordDB(EncryptObjectHelper ih)
  {

    EncryptObjectHelper eh;
    byte[] before = ih.m_EncryptedBytes;

    if (before == null || before.length == 0)
    {
      ih.m_Res = false;
      ih.m_EncryptBytes = new byte[0];
      return ih;
    }
    int inLen = ih.m_OutLength;
    // A leading 'z' marks encryptPasswordDB output, framed after the prefix and keyed with the
    // large tier.
    if (before[0] == 'z')
    {
      eh = decodeFrame(ih, 1);
      if (eh.m_Res == true)
        return xorWithKeyStream(eh, keyTierLarge, true);
      // A nonzero size means a valid frame with a short buffer, so it is returned without trying
      // other formats.
      if (eh.m_OutLength != 0)
      {
        eh.m_Res = false;
        return eh; 
      }
    } 
    // decodeFrame zeroed m_OutLength on failure, so the capacity is restored before the unprefixed
    // try.
    ih.m_OutLength = inLen;
    eh = decodeFrame(ih, 0);
    if (eh.m_Res == true)
      return xorWithKeyStream(eh, keyTierSmall, true);
    if (eh.m_OutLength != 0)
    {
      eh.m_Res = false;
      return eh;
    }
    // Neither offset holds a frame, so the raw bytes are XORed directly, which needs a buffer of
    // the input's length.
    eh.m_OutLength = inLen; 
    if (inLen < before.length)
    {
      eh.m_Res = false;
      eh.m_OutLength = before.length;
      return eh; 
    }
    EncryptObjectHelper retVal = xorWithKeyStream(eh, keyTierSmall, false);
    retVal.m_OutLength = before.length; 
    return retVal;
  }

  private static EncryptObjectHelper xorWithKeyStream(EncryptObjectHelper eh,
      int keyTier, boolean inPlace)
  {
    byte[] pt = eh.m_EncryptBytes;
    int copyLen;
    if (!inPlace)
    {
      if (eh.m_EncryptedBytes.length < pt.length)
        copyLen = eh.m_EncryptedBytes.length;
      else
        copyLen = pt.length;

      for (int i = 0; i < copyLen; i++)
      {
        pt[i] = eh.m_EncryptedBytes[i];
      }
    }
    if (pt.length < eh.m_OutLength)
      copyLen = pt.length;
    else
      copyLen = eh.m_OutLength;
    for (int srcIndex = 0; srcIndex < copyLen; srcIndex++)
    {
      // Same index formula as applyKeyStream, so the two invert each other; e.g. i 0 gives 11, i
      // 42 gives 10, i 43 gives 30.
      int bankIndex = (srcIndex / 43) * (43 - 24) + ((srcIndex + 1) % 43) + 10;
      while (bankIndex < 0)
        bankIndex += 128;
      int theKeyByte = lookupKeyByte(keyTier, bankIndex % 128);
      // ~(~k ^ p) equals k ^ p, so this is a plain XOR with the key byte's low eight bits.
      int plainByte = ~(theKeyByte & 0x0000FF);
      plainByte = ~(plainByte ^ pt[srcIndex]);
      pt[srcIndex] = (byte) plainByte; 
      
    }
    return eh;
  }

  private static EncryptObjectHelper applyKeyStream(EncryptObjectHelper eh, int keyTier)
  {
    byte[] ct = eh.m_EncryptedBytes;
    byte[] pt = eh.m_EncryptBytes;

    // ct must be at least as long as pt.
    if (ct != pt)
    {
      for (int i = 0; i < pt.length; i++)
      {
        ct[i] = pt[i];
      }
    }

    for (int srcIndex = 0; srcIndex < pt.length; srcIndex++)
    {
      int bankIndex = (srcIndex / 43) * (43 - 24) + ((srcIndex + 1) % 43) + 10;
      while (bankIndex < 0)  
        bankIndex += 128;

      int theKeyByte = lookupKeyByte(keyTier, bankIndex % 128);
      ct[srcIndex] = (byte) (ct[srcIndex] ^ (theKeyByte & 0x000000FF)); 
    }
    return eh;
  }

  public static String encryptPassword(final String pwd)
  {
    if (pwd == null)
      return null;
    final EncryptObjectHelper ih = new EncryptObjectHelper();
    ih.m_EncryptBytes = null; 
    if (pwd != null)
    {
      ih.m_EncryptBytes = pwd.getBytes();
    }
    ih.m_OutLength = 0; 
    ih.m_EncryptedBytes = new byte[0]; 
    // The first call, with capacity 0, only returns the needed size, 4 + encodedLength; the second
    // fills a buffer of that size.
    EncryptObjectHelper eh = encryptPasswordDB(ih); 
    if (eh.m_Res == false)
    { 
      
      eh.m_EncryptedBytes = new byte[eh.m_OutLength];
      
      for (int i = 0; i < eh.m_EncryptedBytes.length; i++)
        eh.m_EncryptedBytes[i] = 0;
      eh = encryptPasswordDB(eh); 
    }
    // m_OutLength is now 1 + encodedLength, e.g. 9 for a 3-byte password, cutting off the 3 unused
    // trailing bytes.
    return new String(eh.m_EncryptedBytes).substring(0, eh.m_OutLength);
  }  // encrypt

  public static String decryptPassword(final String pwd)
  {
    if (pwd == null)
      return null;
    final EncryptObjectHelper ih = new EncryptObjectHelper();
    ih.m_EncryptedBytes = pwd.getBytes(); 
    ih.m_OutLength = 0; 
    ih.m_EncryptBytes = new byte[0]; 
    // The first pass only learns the size: len + 3 for a frame, the input length for raw bytes.
    EncryptObjectHelper eh = decryptPasswordDB(ih);
    if (eh.m_Res == false)
    { 
      eh.m_EncryptBytes = new byte[eh.m_OutLength];
      eh = decryptPasswordDB(eh);
    }
    return new String(eh.m_EncryptBytes, 0, eh.m_OutLength);
  } // decrypt

  public static final EncryptObjectHelper encryptPasswordDB(EncryptObjectHelper ih)
  {
    EncryptObjectHelper eh;
    byte[] pt = ih.m_EncryptBytes;
    int ptLen;
    if (pt == null || pt.length == 0)
    {      
      ih.m_Res = false;
      ih.m_EncryptedBytes = new byte[0];
      return ih;
    }
    ptLen = pt.length;
    if (ih.m_OutLength < 4 + encodedLength(ptLen))
    { 
      ih.m_Res = false;
      ih.m_OutLength = 4 + encodedLength(ptLen); 
      return ih;
    }
    byte[] ct = new byte[ptLen]; 
    EncryptObjectHelper ih2 = new EncryptObjectHelper();
    ih2.m_EncryptBytes = pt;
    ih2.m_EncryptedBytes = ct;
    // The XOR runs on the new array ct, so the caller's plaintext bytes stay unchanged.
    EncryptObjectHelper eh2 = applyKeyStream(ih2, keyTierLarge);
    ih.m_EncryptedBytes[0] = 'z';
    // Taken off for the prefix and added back after encodeFrame, leaving m_OutLength at 1 +
    // encodedLength(ptLen).
    ih.m_OutLength--;
    ih.m_EncryptBytes = eh2.m_EncryptedBytes; 
    eh = encodeFrame(ih, 1);
    eh.m_OutLength++;
    return eh;
  }

  private static int lookupKeyByte(int keyTier, int index)
  {
    // Tiers below 600 read the table directly, others 32 entries on with wrap, e.g. index 100
    // becomes 4.
    if (keyTier < keyTierBoundary)
    { // 600
      return keyTable[index];
    }
    else
      return keyTable[(index + 32) % 128];
  }

  private static boolean isEncodedBlock(final byte[] side, int off)
  {
    if (side.length < off + 4)
      return false;
    // Every byte minus 0x30 must lie in 0 to 63, i.e. bytes 0x30 to 0x6F.
    return (((side[0 + off] - 0x30 & 0xC0) == 0x00) && ((side[1 + off] - 0x30 & 0xC0) == 0x00) && ((side[2 + off] - 0x30 & 0xC0) == 0x00) && ((side[3 + off] - 0x30 & 0xC0) == 0x00));
  }

  private static int encodedLength(final int length)
  {
    // E.g. 5 bytes give (5 + 2) / 3 * 4 + 4 = 12.
    int l = length + (3 - 1);
    l /= 3;
    l *= 4;
    l += 4;
    return l;
  }

  /*
   * Encodes 3 bytes of plain at srcOff into 4 bytes of side at dstOff.
   */
  private static final byte[] encodeTriplet(final byte[] plain, int srcOff, byte[] side,
      int dstOff)
  {
    // Byte 0 gets plain[0]'s low six bits, byte 1 its top two bits at bits 4-5 plus plain[1]'s low
    // nibble, byte 2 plain[1]'s high nibble plus plain[2]'s top two bits, byte 3 plain[2]'s low
    // six bits.
    side[0 + dstOff] = (byte) (plain[0 + srcOff] & 0Xffffff3F);
    side[1 + dstOff] = (byte) ((plain[0 + srcOff] >> 2) & 0x00000030);
    side[1 + dstOff] |= (byte) (plain[1 + srcOff] & 0Xffffff0F);
    side[2 + dstOff] = (byte) ((plain[1 + srcOff] >> 4) & 0x0000000F);
    side[2 + dstOff] |= (byte) ((plain[2 + srcOff] >> 2) & 0x00000030);
    side[3 + dstOff] = (byte) (plain[2 + srcOff] & 0Xffffff3F);
    side[0 + dstOff] += 0x30;
    side[1 + dstOff] += 0x30;
    side[2 + dstOff] += 0x30;
    side[3 + dstOff] += 0x30;
    return side;
  }

  /*
   * Decodes 4 bytes of side at srcOff into 3 bytes of plain at dstOff.
   */

  private static final byte[] decodeTriplet(final byte[] side, int srcOff, byte[] plain,
      int dstOff)
  {
    int q;
    byte[] quad = new byte[4];
    for (q = 0; q < 4; q++)
      quad[q] = side[q + srcOff];

    quad[0] -= 0x30;
    quad[1] -= 0x30;
    quad[2] -= 0x30;
    quad[3] -= 0x30;

    plain[0 + dstOff] = (byte) ((quad[0]) | ((quad[1] & 0x00000030) << 2)); // 30
    plain[1 + dstOff] = (byte) ((quad[1] & 0x0000000F) | ((quad[2] & 0x0000000F) << 4)); // 0F
    plain[2 + dstOff] = (byte) ((quad[3]) | ((quad[2] & 0x00000030) << 2)); // 30
    return plain;
  }

  /*
   * Decodes 4 bytes of side at srcOff into 3 shorts of symm at dstOff.
   */
  private static final short[] decodeQuadToShorts(final byte[] side, int srcOff,
      short[] symm, int dstOff)
  {
    int q;
    short[] quad = new short[4];
    // Shorts keep each header byte as 0 to 255, so decodeFrame's shifts pick up no sign.
    for (q = 0; q < 4; q++)
      quad[q] = side[q + srcOff];

    quad[0] -= 0x30;
    quad[1] -= 0x30;
    quad[2] -= 0x30;
    quad[3] -= 0x30;
    symm[0 + dstOff] = (short) ((quad[0]) | ((quad[1] & 0x00000030) << 2));
    symm[1 + dstOff] = (short) ((quad[1] & 0x0000000F) | ((quad[2] & 0x0000000F) << 4));
    symm[2 + dstOff] = (short) ((quad[3]) | ((quad[2] & 0x00000030) << 2));
    return symm;
  }


} // class
