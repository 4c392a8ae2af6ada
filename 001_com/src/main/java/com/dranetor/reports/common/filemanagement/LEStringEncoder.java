package com.dranetor.reports.common.filemanagement;

/**
 * This class is like StringEncoder but uses little endian order instead of big endian.
 * 
 * It has reuseable (mutable) member variables.  Therefore this class is not considered thread-safe, and each thread
 * should obtain their own instance of this class.
 *
 */
public class LEStringEncoder {
    private char[] charBuffer = new char[100];

    /** @param requiredLength
     * @return a char buffer with size at least the required length
     */
    private char[] ensureCharCapacity(int requiredLength) {
        // The buffer only grows and is never shrunk.
        if (charBuffer==null || charBuffer.length < requiredLength) {
            // Small requests get 50% headroom, e.g. 100 chars gives 150; above 500 chars the exact
            // size is allocated.
            int newLength = requiredLength>500 ? requiredLength : (int)(requiredLength*1.5);
            charBuffer = new char[newLength];
    }
        return charBuffer;
    }

    /** @return a UTF16 string decoded from the byte array of UTF16 character codes */
    public static String decodeUtf16(byte[] bytes, int offset, int length, char[] myCharBuffer) {
        // An odd length leaves its final byte undecoded.
        assert (length%2==0);
        final int charLen = length/2; //number of chars is half the number of bytes

        // A caller buffer that is too short is not resized; a temporary array is used instead.
        char[] buffer = myCharBuffer==null || myCharBuffer.length<charLen ? new char[charLen] : myCharBuffer;

        for (int i=0; i<charLen; i++) {
            // The high byte comes second: bytes 0x41 0x00 decode to 'A'.
            int char1 = bytes[offset+2*i+1];
            //byte is signed by default; force unsigned and pack bytes into char
        char1 = char1 & 0xFF;
        char1 = char1 << 8;
            int char2 = bytes[offset+2*i];
        char2 = char2 & 0xFF;
            buffer[i] = (char)(char1 | char2);
        }

    return new String(buffer, 0, charLen);
    }

    /** @return a UTF16 string decoded from the byte array of UTF16 character codes */
    public String decode(byte[] bytes, int offset, int length) {
        // The shared buffer makes this instance method unsafe when called from several threads.
        return decodeUtf16(bytes, offset, length, ensureCharCapacity(length/2));
    }

    /** @return a UTF16 string decoded from the byte array of UTF16 character codes */
    public String decode(byte[] bytes) {
        char[] buffer = ensureCharCapacity(bytes.length/2);
    return decodeUtf16(bytes, 0, bytes.length, buffer);
    }

    /** encode the argument string into the target byte array */
    public static void encodeInto(String s, byte[] target, int offset) {
        char[] buffer = s.toCharArray();
        int charLen = buffer.length;
        // If the target is too small, nothing is written, so a caller without assertions enabled
        // gets an unchanged array.
        if (charLen*2 + offset > target.length) {
            assert (false);
            return;
        }

        for (int i=0; i<charLen; i++) {
            char aChar = buffer[i];
            target[2*i+offset] = (byte)(aChar & 0xFF);
            target[2*i+offset+1] = (byte)((aChar>>8) & 0xFF);
    }
    }

    /** encode the argument string into a return byte array */
    public static byte[] encode(String s) {
        //add 2 bytes for a termination zero char
        int length = s.length()+1;
        // One extra char gives room for the two zero bytes of the terminator, e.g. "ab" produces 6
        // bytes.
        byte[] result = new byte[length*2];
        encodeInto(s, result, 0);

        //terminate the string
        result[result.length-1] = 0;
        result[result.length-2] = 0;

        return result;
    }
}
