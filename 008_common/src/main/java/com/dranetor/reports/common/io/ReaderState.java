package com.dranetor.reports.common.io;

import com.dranetor.reports.common.assertions.Assert;

/**
 * The ReaderState is used to convert a byte buffer into a String and vice versa.
 */
public class ReaderState 
{
        
 	/**
 	 * Reused across decode calls, so one instance is not for concurrent use.
 	 */
 	private char[] charBuffer = new char[100];

    /**
     * The charBuffer is just a temporary area, no state is retained here.
     */
    private char[] ensureCharBuffer(int len)
    {                    
        if ((charBuffer==null) || charBuffer.length < len)
        {            
            // Growth: a len over 500 is used exactly, otherwise 1.5 times. For example, 120 gives
            // 180 and 600 gives 600.
            charBuffer = new char[ len > 500 ? len : (int)((double)len*1.5)];
        }
        return charBuffer;
    }     


    /**
     * Decodes UTF-16LE bytes into a String, reusing charBuffer if it is large enough.
     * @param bytes
     * @param offset
     * @param byteSize
     * @param charBuffer
     */
    public static String decodeUtf16LE(byte[] bytes, int offset, int byteSize, char[] charBuffer)
    {        
        // byteSize must be even, at two bytes per char.
        Assert.assertTrue(byteSize%2 == 0);
        int charSize = byteSize/2;
        if (charBuffer==null || (charBuffer.length < charSize))
        {            
        	charBuffer = new char[charSize];
        }
        for (int i=0; i<charSize; i++)
        {            
            charBuffer[i] = (char)((bytes[offset + 2* i + 1]&0xff)<<8 |(bytes[offset + 2* i]&0xff));
        }          
        return new String (charBuffer, 0, charSize);
    }
    
    /* convert utf-16le to java unicode */
    public String decode(byte[] bytes, int offset, int len)
    {
        return ReaderState.decodeUtf16LE(bytes,offset,len, ensureCharBuffer(len/2));
    } 

    /* convert utf-16le to java unicode */
    public String decode(byte[] bytes)
    {
        char[] tmpBuff = ensureCharBuffer(bytes.length/2);
        return ReaderState.decodeUtf16LE(bytes, 0,bytes.length, tmpBuff);
    }
    
    
            /* writes val as "UTF-16LE" into result, starting at offset.
	     */
	    public static void encodeUtf16LE(String val, byte[] result, int offset) 
        {
			char[] valChars = val.toCharArray();
			int len = valChars.length;
	        // If result is too small, it asserts and writes nothing.
	        if(len*2+offset > result.length)
	        {
	        	Assert.assertTrue(false);
	            return;
	        }
	        for (int i= 0; i<len; i++) 
            {
	        	int c = valChars[i];
				result[2*i+offset] = (byte) (c&0xff);
				result[2*i+offset+1] = (byte) (c>>8&0xff);
			}
		}
        /* converts val to null-terminated "UTF-16LE" bytes.
         */
        public static byte[] encodeNullTerminated(String val) 
        {
        	// Two bytes per char plus a 2-byte terminator. For example, "ab" gives 6 bytes.
        	int res = 2*(val.length()+1);
            byte result[] = new byte[res];
            ReaderState.encodeUtf16LE(val, result, 0);
            result[res-2] = 0;
            result[res-1] = 0;
            return result;
        }
}
