/*
 * Converts a string to and from a printable text form, and back again. To encode, the string's
 * bytes from LEStringEncoder are XORed with table bytes picked by position. The result is packed
 * three bytes into four characters, after marker byte 122 and a four-character header holding the
 * 24-bit length. Decoding checks the marker, unpacks, and checks that the payload size fits the
 * header length. It then applies the same table bytes and turns the bytes back into characters. A
 * null input, an empty input or a bad frame yields "".
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.LEStringEncoder;

import java.io.UnsupportedEncodingException;

class ObfuscatedStringCodec
{
    private static final long DEFAULT_SEED = 600L;
    private static final long SEED_THRESHOLD = 600L;
    private static final String UTF8_ENCODING = "UTF-8";
    // 128-entry keystream table; supply the real key bytes here.
    private static final byte[] scrambleTable = new byte[128];
    
    private static long defaultSeed() {
        return 600L;
    }
    
    /**
     * The index must lie in 0..127. A seed below 600 reads the table directly; any other seed
     * shifts the index by 32 modulo 128, so index 100 reads entry 4. defaultSeed gives 600, which
     * takes the shifted branch.
     */
    private static byte tableByte(final long seed, final int index) {
        CrystalAssert.assertTrue(index >= 0 && index < 128);
        if (seed < 600L) {
            return ObfuscatedStringCodec.scrambleTable[index];
        }
        return ObfuscatedStringCodec.scrambleTable[(index + 32) % 128];
    }
    
    static String decodeString(final String s) {
        if (s == null || s.length() <= 0) {
            return "";
        }
        byte[] utf8Bytes;
        try {
            utf8Bytes = s.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            CrystalAssert.assertTrue(false, ex.getMessage() + "UTF-8");
            utf8Bytes = s.getBytes();
        }
        // Marker 122 is the byte that encodeBytes writes first, so unpacking starts at offset 1.
        CrystalAssert.assertTrue(utf8Bytes[0] == 122);
        final byte[] unpacked = unpackFrames(utf8Bytes, 1);
        if (unpacked == null) {
            return "";
        }
        // This XOR is its own inverse, so it undoes the one applied in encodeString.
        final byte[] decrypted = applyKeystream(unpacked, unpacked.length, defaultSeed());
        if (decrypted == null) {
            return "";
        }
        return LEStringEncoder.decodeChars(decrypted, 0, decrypted.length, null);
    }
    
    static String encodeString(final String s) {
        if (s == null || s.length() <= 0) {
            return "";
        }
        final byte[] encoded = LEStringEncoder.encode(s);
        if (encoded == null) {
            return "";
        }
        // Only the first s.length()*2 encoded bytes are used, that is two bytes per char.
        final byte[] packed = encodeBytes(applyKeystreamXor(encoded, s.length() * 2, defaultSeed()));
        if (packed == null) {
            return "";
        }
        try {
            // Every packed byte is ASCII: 48..111 from writeQuad, plus the marker 122. So the
            // UTF-8 conversion gives one char per byte, and decodeString gets the same bytes back.
            return new String(packed, "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            CrystalAssert.assertTrue(false, ex.getMessage() + "UTF-8");
            return new String(packed);
        }
    }
    
    private static byte[] applyKeystream(final byte[] source, final int length, final long seed) {
        final byte[] copy = new byte[length];
        System.arraycopy(source, 0, copy, 0, length);
        for (int i = 0; i < copy.length; ++i) {
            // The table index is built from the position. For i = 0 it gives 1 + 0 + 10 = 11, for
            // i = 42 it gives 0 + 0 + 10 = 10, and for i = 43 it gives 1 + 19 + 10 = 30. Each
            // block of 43 positions moves on by 19.
            int tableIndex = (i + 1) % 43 + 19 * (i / 43) + 10;
            while (tableIndex < 0) {
                tableIndex += 128;
            }
            // Since ~(~t ^ c) equals t ^ c, this step gives the same result as applyKeystreamXor.
            copy[i] = (byte)~(~tableByte(seed, tableIndex % 128) ^ copy[i]);
        }
        return copy;
    }
    
    private static byte[] applyKeystreamXor(final byte[] source, final int length, final long seed) {
        final byte[] copy = new byte[length];
        System.arraycopy(source, 0, copy, 0, length);
        for (int i = 0; i < copy.length; ++i) {
            int tableIndex = (i + 1) % 43 + 19 * (i / 43) + 10;
            while (tableIndex < 0) {
                tableIndex += 128;
            }
            copy[i] = (byte)(tableByte(seed, tableIndex % 128) ^ copy[i]);
        }
        return copy;
    }
    
    private static byte[] unpackFrames(final byte[] packed, final int offset) {
        final int payloadLength = packed.length - offset;
        // The first quad carries the original length as three bytes, high byte first.
        if (!isValidQuad(packed, offset)) {
            return null;
        }
        final byte[] lengthBytes = new byte[3];
        readQuad(packed, offset, lengthBytes, 0);
        final int originalLength = (lengthBytes[0] & 0xFF) << 16 | (lengthBytes[1] & 0xFF) << 8 | (lengthBytes[2] & 0xFF);
        // The size must match exactly. For a 13-byte input, the payload is 12 characters and the
        // header says 5, and encodedLength(5) = 12, so it passes.
        if (payloadLength != encodedLength(originalLength)) {
            return null;
        }
        final byte[] original = new byte[originalLength];
        int written = 0;
        for (int i = offset + 4; i < packed.length; i += 4) {
            if (!isValidQuad(packed, i)) {
                return null;
            }
            // Each quad gives up to three bytes. readQuad stops at the end of original, so the
            // zero padding in the last quad is dropped.
            written = readQuad(packed, i, original, written);
        }
        return original;
    }
    
    private static int lowWord(final int value) {
        return value & 0xFFFF;
    }
    
    private static int highWord(final int value) {
        return value >> 16;
    }
    
    private static byte lowByte(final int value) {
        return (byte)(value & 0xFF);
    }
    
    private static byte secondByte(final int value) {
        return (byte)(value >> 8);
    }
    
    private static byte[] encodeBytes(final byte[] source) {
        final int length = source.length;
        int position = 0;
        // One extra byte is allowed for the marker.
        final byte[] packed = new byte[encodedLength(length) + 1];
        packed[position++] = 122;
        final byte[] triple = new byte[3];
        // The length must fit in 24 bits, because only three header bytes carry it.
        CrystalAssert.assertTrue(secondByte(highWord(length)) == 0);
        triple[0] = lowByte(highWord(length));
        triple[1] = secondByte(lowWord(length));
        triple[2] = lowByte(lowWord(length));
        position = writeQuad(triple, 0, packed, position);
        int sourceIndex;
        // Only full triples are packed here. For length 5 the loop packs bytes 0..2 and stops at
        // sourceIndex 3, leaving 2 bytes.
        for (sourceIndex = 0; sourceIndex < length - 2; sourceIndex += 3) {
            position = writeQuad(source, sourceIndex, packed, position);
        }
        CrystalAssert.assertTrue(length - sourceIndex < 3);
        // The 1 or 2 leftover bytes are copied into a zeroed triple and packed as one last quad.
        if (length - sourceIndex > 0) {
            for (int i = 0; i < triple.length; ++i) {
                triple[i] = 0;
            }
            System.arraycopy(source, sourceIndex, triple, 0, length - sourceIndex);
            writeQuad(triple, 0, packed, position);
        }
        return packed;
    }
    
    private static int encodedLength(final int length) {
        int rounded = length;
        rounded += 2;
        // Four characters are allowed per started triple, plus four for the length header. For
        // example, length 5 gives 7 / 3 * 4 + 4 = 12.
        int result = rounded / 3 * 4;
        result += 4;
        return result;
    }
    
    private static int writeQuad(final byte[] source, final int sourceIndex, final byte[] target, int i) {
        final int sixBitMask = 63;
        final int lowNibbleMask = 15;
        final int digitOffset = 48;
        if (sourceIndex + 2 >= source.length) {
            CrystalAssert.assertTrue(false, "Nothing left to read");
            return i;
        }
        if (i < target.length) {
            // Character 0 holds the low 6 bits of byte 0. Character 1 holds the top 2 bits of byte
            // 0 in bits 4..5, with the low nibble of byte 1. Character 2 holds the high nibble of
            // byte 1, with the top 2 bits of byte 2 in bits 4..5. Character 3 holds the low 6 bits
            // of byte 2. Each 6-bit value is offset by 48.
            target[i] = (byte)(source[sourceIndex + 0] & 0x3F);
            target[i] += 48;
            ++i;
        }
        if (i < target.length) {
            target[i] = (byte)(source[sourceIndex + 0] >> 2 & 0x30);
            target[i] |= (byte)(source[sourceIndex + 1] & 0xF);
            target[i] += 48;
            ++i;
        }
        if (i < target.length) {
            target[i] = (byte)(source[sourceIndex + 1] >> 4 & 0xF);
            target[i] |= (byte)(source[sourceIndex + 2] >> 2 & 0x30);
            target[i] += 48;
            ++i;
        }
        if (i < target.length) {
            target[i] = (byte)(source[sourceIndex + 2] & 0x3F);
            target[i] += 48;
            ++i;
        }
        return i;
    }
    
    private static int readQuad(final byte[] source, final int sourceIndex, final byte[] target, int i) {
        final int sixBitMask = 63;
        final int lowNibbleMask = 15;
        final int digitOffset = 48;
        if (sourceIndex + 3 >= source.length) {
            CrystalAssert.assertTrue(false, "Nothing left to read");
            return i;
        }
        // Removing the offset of 48 gives back the four 6-bit values, and the lines below put the
        // three bytes together again in the opposite way to writeQuad.
        final int first = source[sourceIndex + 0] - 48;
        final int second = source[sourceIndex + 1] - 48;
        final int third = source[sourceIndex + 2] - 48;
        final int fourth = source[sourceIndex + 3] - 48;
        if (i < target.length) {
            target[i] = (byte)(first | (second & 0x30) << 2);
            ++i;
        }
        if (i < target.length) {
            target[i] = (byte)((second & 0xF) | (third & 0xF) << 4);
            ++i;
        }
        if (i < target.length) {
            target[i] = (byte)(fourth | (third & 0x30) << 2);
            ++i;
        }
        return i;
    }
    
    private static boolean isValidQuad(final byte[] source, final int index) {
        final int highBitsMask = 192;
        // A character counts as valid only when, after subtracting 48, it has no bits at 0xC0, so
        // only characters 48..111 pass. Any character below 48 turns negative and fails.
        return (source[index + 0] - 48 & 0xC0) == 0x0 && (source[index + 1] - 48 & 0xC0) == 0x0 && (source[index + 2] - 48 & 0xC0) == 0x0 && (source[index + 3] - 48 & 0xC0) == 0x0;
    }
}
