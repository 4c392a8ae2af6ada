package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * UnsignedShort
 * -------------
 * Represents a 16 bit unsigned short. Since java doesn't provide support for unsigned types,
 * we will be forced to use ints
 */

public class UnsignedShort 
{
        /* Size of UnsignedShort in bytes */
        final static public int SIZE = 2;
        
        /**
         * Reads the next unsigned short from an input stream
         * @param is the stream to read two bytes from
         * @return The value of the read unsigned short as a short
         * @throws IOException
         */
        public static short readShort(InputStream is) throws IOException
        {
            short value = (short)0x0000;
            // Big-endian: the first byte read is the high byte, so bytes 0x12 0x34 give 0x1234.
            // The mask drops the sign extension from the byte cast.
            value = (short) (((byte)(is.read()) << 8) & 0xFF00);
            // Masking to the low byte keeps a negative byte such as 0x80 from setting the high
            // bits with ones.
            value |= (((byte)is.read()) & 0x00FF);
            return value;
        }
        
        /**
         * Cast from unsigned short to int
         * @param us
         * @return the value of <code>us</code> as an int
         */
        public static int toUnsignedInt(short us)
        {
            // Undoes sign extension, so (short)0xFFFF, which is -1, becomes 65535.
            return us & 0x0000FFFF;
        }
        
        /**
         * Cast from int to unsigned short, keeping the low 16 bits
         * @param us
         * @return the value of <code>us</code> as a short.
         */
		public static short toShort(int us)
		{
		    // Only the low 16 bits survive: 65536 becomes 0, and 40000 becomes the short -25536.
		    return (short)(us & 0x0000FFFF); 
		}
    
		/**
		 * Reads from the first position of a byte array an unsigned short value as a short
		 * @param table
		 * @return the value read
		 */
		public static short readShortFromBytes(byte[] table)
		{
		    return readShortAt(table, 0);
		}

		/**
		 * Reads from a given position of a byte array an unsigned short value as a short
		 * @param table
		 * @param startPos
		 * @return the value read
		 */
		public static short readShortAt(byte[] table, int startPos)
		{
		    short value = (short) 0x0000;
		    // Same big-endian layout as readShort. Requires startPos + 1 < table.length.
		    value = (short) (((short)(table[startPos]) << 8) & (short)0xFF00);  
		    value |= (((short)table[startPos+1]) & (short) 0x00FF);
		    return value;
		}

		/**
		 * Writes an unsigned short into an output stream. The parameter is still of short type since no
		 * unsigned type exists in Java. This method relies in the caller to do proper type checking
		 * @param value the value to write to the output stream
		 * @param os the output stream to write to
		 * @throws IOException
		 */
		public static void writeShort(short value, OutputStream os) throws IOException
		{
		    // OutputStream.write keeps only the low 8 bits of its int. The mask makes the shifted
		    // high byte fall in 0..255 despite sign extension.
		    os.write((value & 0xFF00) >> 8);
		    os.write(value & 0x00FF);
		}

		/**
		 * Writes an unsigned short into a byte array. The <code>value</code> as the parameter is still of int type
		 * since no unsigned type exists in Java. This method relies in the caller to do proper type checking.
		 * @param value
		 * @param table
		 * @param startIndex
		 */
		public static void writeShortAt(int value, byte[] table, int startIndex)
		{
		    // Big-endian, high byte first. Bits of value above the low 16 are dropped.
		    table[startIndex] = (byte) ((value >> 8) & 0x00FF);
		    table[startIndex+1] = (byte) (value & 0x00FF); 
		}

        // Short names used by the table readers and writers.
        public static short read(InputStream is) throws IOException { return readShort(is); }
        public static short readAt(byte[] table, int startPos) { return readShortAt(table, startPos); }
        public static short read(byte[] table) { return readShortFromBytes(table); }
        public static short ReadValue(byte[] table, int startPos) { return readShortAt(table, startPos); }
        public static short ReadValue(InputStream is) throws IOException { return readShort(is); }
        public static void write(short value, OutputStream os) throws IOException { writeShort(value, os); }
        public static void WriteValue(short value, OutputStream os) throws IOException { writeShort(value, os); }
        public static void writeAt(int value, byte[] table, int startIndex) { writeShortAt(value, table, startIndex); }
        public static int toInt(short us) { return toUnsignedInt(us); }
        public static int toUnsigned(short us) { return toUnsignedInt(us); }
        public static short fromInt(int us) { return toShort(us); }
        public static short fromUnsigned(int us) { return toShort(us); }
        public static short valueOf(int us) { return toShort(us); }
}
