package com.dranetor.reports.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;

/**
 * Miscellaneous utility methods.
 */
public class CommonUtils
{

    /**
     * Wraps a byte array so that toString() shows its first maxLength bytes in hex.
     */
    public static class ByteArray
    {
        private byte[] data;
        /**
         * toString() shows 20 bytes unless changed.
         */
        private int maxLength = 20;

        public ByteArray(byte[] data)
        {
            // Keeps the caller's array, not a copy.
            this.data = data;
        }

        /**
         *
         * @return data
         */
        public byte[] getData()
        {
            return this.data;
        }

        /**
         *
         * @param data byte array to set
         */
        public void setData(byte[] data)
        {
            this.data = data;
        }


        /**
         *
         * @param maxLength  number of bytes shown by toString()
         */
        public void setMaxLength(int maxLength)
        {
            this.maxLength = maxLength;
        }

        /**
         *
         * @return maxLength
         */
        public int getMaxLength()
        {
            return this.maxLength;
        }

        /**
         * Drops the data.
         */
        public void clear()
        {
            this.data = null;
        }

        /**
         * toString implementation
         * @return stringified byte array
         */
        @Override
        public String toString()
        {
            if (null == this.data)
            {
                return "null";
            }
            StringBuilder buf = new StringBuilder();
            // Shows at most maxLength bytes; {0x01, 0xAB} gives "01AB...", with "..." appended
            // even when all bytes are shown.
            int len = this.maxLength;
            if (this.data.length < len)
            {
                len = this.data.length;
            }
            CommonUtils.appendHexRange(this.data, 0, len, buf);
            buf.append("...");
            return buf.toString();
        }
    }

    static final String ZERO_BYTE_HEX = "00";

    /**
     * The integer to hex format converter.
     * Used as a reference for converting integer elements of byte array to hex strings.
     * The array indices represent hex-converted decimal integers 0 - 15
     */
    static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B',
                                      'C', 'D', 'E', 'F'};

    /**
     * Appends a hex-encoded byte array to an existing StringBuilder.
     *
     * @param bytes have to be a valid array reference
     * @param builder the builder to append to
     */
    public static void appendHex(byte[] bytes, StringBuilder builder)
    {
        CommonUtils.appendHexRange(bytes, 0, bytes.length, builder);
    }




    /**
     * Appends a subset of a hex-encoded byte array to an existing StringBuilder.
     *
     * @param bytes have to be a valid array reference
     * @param builder the builder to append to
     * @param offset is the starting position to start reading bytes
     * @param length is the number of bytes to encode
     */
    public static void appendHexRange(final byte[] bytes, final int offset, final int length,
            StringBuilder builder)
    {
        if (null == bytes || null == builder)
        {
            throw new IllegalArgumentException();
        }
        // The range must lie inside the array: offset at most bytes.length and offset + length at
        // most bytes.length.
        if (offset > bytes.length || (offset + length) > bytes.length)
        {
            throw new ArrayIndexOutOfBoundsException();
        }
        if (length == 0)
        {
            return;
        }
        int length2 = offset + length;
        int byteInt;
        for (int i = offset; i < length2; i++)
        {
            // The mask turns the signed byte into 0..255: (byte) 0xAB is -85, masked 171, written
            // "AB".
            byteInt = bytes[i] & 0xFF;
            // Zero takes the constant; the general path would give the same "00".
            if (0 == byteInt)
            {
                builder.append(ZERO_BYTE_HEX);
            }
            else
            {
                // High nibble first, two uppercase characters per byte.
                builder.append(HEX_DIGITS[(byteInt >> 4) & 0xF]);
                builder.append(HEX_DIGITS[byteInt & 0xF]);
            }
        }
    }

    /**
     * Writes a hex-encoded byte array to a Writer.
     * @param bytes have to be a valid array reference
     * @param w Writer for storing hex strings generated from bytes
     * @throws IOException  if writing fails.
     */
    public static void writeHex(byte[] bytes, Writer w) throws IOException
    {
        CommonUtils.writeHexRange(bytes, 0, bytes.length, w);
    }

    /**
     * Writes a subset of a hex-encoded byte array to a Writer.
     * @param bytes have to be a valid array reference
     * @param offset is where we set the position to begin the String generation
     * @param length is the number of bytes to encode
     * @param w Writer buffer for storing hex strings generated from bytes
     * @throws IOException  if writing fails.

     */
    public static void writeHexRange(final byte[] bytes, final int offset, final int length,
            Writer w) throws IOException
    {
        if (null == bytes || null == w)
        {
            throw new IllegalArgumentException();
        }
        // Same range rules as appendHexRange.
        if (offset > bytes.length || (offset + length) > bytes.length)
        {
            throw new ArrayIndexOutOfBoundsException();
        }
        if (length == 0)
        {
            return;
        }
        int length2 = offset + length;
        int byteInt;
        for (int i = offset; i < length2; i++)
        {
            // Same encoding as appendHexRange: each byte becomes two uppercase hex characters,
            // high nibble first.
            byteInt = bytes[i] & 0xFF;
            if (0 == byteInt)
            {
                w.write(ZERO_BYTE_HEX);
            }
            else
            {
                w.write(HEX_DIGITS[(byteInt >> 4) & 0xF]);
                w.write(HEX_DIGITS[byteInt & 0xF]);
            }
        }
    }



    /**
     *  Utility to convert longs into ints -- only for DDE interfaces that can't handle longs.
     *  A value outside the int range throws.
     */
    public static int longToInt(long l)
    {
        // Example: 0x100000001L throws, while -1 stays -1.
        long masked = (int) l;
        if (l != masked)
        {
            throw new ClassCastException("long to int cast: loss of data");
        }
        return (int) masked;
    }

    /**
     * Utility to convert UInt16 longs into shorts -- only for DDE interfaces that can't
     * handle longs. Throws an exception if the long is outside 0..0xFFFF
     */
    public static short longToShort(long l)
    {
        // The mask also clears the sign, so negatives throw: 65535 becomes (short) -1, while 65536
        // and -1 throw.
        long masked = l & 0xFFFFL;
        if (l != masked)
        {
            throw new ClassCastException("long to short cast: loss of data");
        }
        return (short) masked;
    }

    /**
     * Utility to convert longs into bytes -- only for DDE interfaces that can't handle longs .
     * Throws an exception if the long is outside 0..0xFF
     */
    public static byte longToByte(long l)
    {
        // 255 becomes (byte) -1; 256 and -1 throw.
        long masked = l & 0xFFL;
        if (l != masked)
        {
            throw new ClassCastException("long to byte cast: loss of data");
        }
        return (byte) masked;
    }


    /**
     * Returns an int typecasted as a short, or throws if it is outside 0..0xFFFF.
     * @param i value to be cast.
     */
    public static short intToShort(int i)
    {
        // Unsigned range: 65535 becomes (short) -1, -1 throws.
        int masked = i & 0xFFFF;
        if (i != masked)
        {
            throw new ClassCastException("int to short cast: loss of data");
        }
        return (short) masked;
    }
    
    /**
    * Converts an int to a four byte array, least significant byte first
    * @param i the value to convert
    * @return a four byte array representing the value i
    */
    public static byte[] intToBytes(int i)
    {
        // Little-endian: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
        byte result[] = new byte[4];
        result[0] = (byte)  (i & 0xFF);
        result[1] = (byte) ((i >> 8) & 0xFF);
        result[2] = (byte) ((i >> 16) & 0xFF);
        result[3] = (byte) ((i >> 24) & 0xFF);
        return result;
    }

    /**
     * Returns an int typecasted as a byte or throws if it is outside 0..0xFF.
     * @param i
     *      int value to be cast
     */
    public static byte intToByte(int i)
    {
        // Unsigned range: 200 becomes (byte) -56, -1 throws.
        int masked = i & 0xFF;
        if (i != masked)
        {
            throw new ClassCastException("int to short cast: loss of data");
        }
        return (byte) masked;
    }


    /**
     * Returns a short typecasted as a byte or throws if it is outside 0..0xFF.
     * @param s to be cast
     */
    public static byte shortToByte(short s)
    {
        // Negative shorts throw: 255 becomes (byte) -1, (short) -1 throws.
        short masked = (short) (s & 0xFF);
        if (s != masked)
        {
            throw new ClassCastException("int to short cast: loss of data");
        }
        return (byte) masked;
    }


    /**
     * Prints a message and the memory figures of the runtime to standard output.
     * @param message is the first thing printed
     */
    public static void printMemory(String message)
    {
        System.out.println(message);
        Runtime rt = Runtime.getRuntime();
        System.out.println("FreeMem = " + rt.freeMemory());
        System.out.println("MaxMem = " + rt.maxMemory());
        System.out.println("TotalMem = " + rt.totalMemory());
    }


    /**
     * @param directory the directory whose files are deleted
     * @param recursive bool to delete subdirectories as well
     */
    public static void deleteContents(File directory, boolean recursive)
    {
        // listFiles() returns null when the path is not a directory or cannot be read; nothing is
        // deleted then.
        File[] files = directory.listFiles();

        if (null == files || files.length == 0)
        {
            return;
        }

        for (int i = 0; i < files.length; i++)
        {
            if (files[i].isFile())
            {
                // A failed delete is not reported.
                files[i].delete();
            }
            else if (recursive && files[i].isDirectory())
            {
                // The subdirectory is emptied first because a non-empty directory cannot be
                // deleted; without recursion, subdirectories stay.
                CommonUtils.deleteContents(files[i], true);
                files[i].delete();
            }
        }
    }

    /**
     * Writes data from buffer b to a file specified by fileName. Overwrites any file that might
     * already exist.
     *
     * @param fullPath
     *      String containing platform specific file directory
     * @param b
     *      byte array that data will be transfered from
     * @param offset
     *      starting position of bytes to write
     * @param length
     *      total bytes to be written
     *
     * @exception IOException
     *              Thrown if the file cannot be opened for some reason.
     */
    public static void writeFile(final String fullPath, final byte[] b, final int offset,
            final int length) throws IOException, FileNotFoundException
    {
        File outFile = new File(fullPath);
        if (!outFile.exists())
        {
            outFile.createNewFile();
        }

        // FileOutputStream truncates an existing file, so old content is overwritten.
        FileOutputStream out = new FileOutputStream(outFile);
        try
        {
            out.write(b, offset, length);
        }
        finally
        {
            out.close();
        }
    }

}
