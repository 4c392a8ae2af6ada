package com.dranetor.reports.common.filemanagement;

import com.dranetor.reports.common.StringUtil;

import java.io.IOException;
import java.io.UTFDataFormatException;

/**
 * A data object that can be read and/or written.
 */
public final class DataBuffer extends FixedByteArrayRandomAccessStorage
      implements IDataBuffer
{
   /**
    * Factory method for this class. Creates a buffered RAS with the given data
    * in it.
    * 
    * @param data Buffer's contents.
    * @return New DataBuffer with given data in it.
    */
   public static DataBuffer createBuffer (byte[] data)
   {
      // Null and empty arrays are both rejected, so a buffer never has zero length.
      if (data == null) {
         throw new NullPointerException();
      }
      
      if (data.length <= 0) {
         throw new IllegalArgumentException();
      }
      
      return new DataBuffer (data);
   }
   
   /**
    * Create a new DataBuffer of a given size. Will not grow.
    * 
    * @param size Buffer's size.
    * @return New DataBuffer of given size.
    */
   public static DataBuffer createBuffer (int size)
   {
      if (size <= 0) {
         throw new IllegalArgumentException();
      }
      
      // A new array is zero-filled, so a fresh buffer reads back zeros.
      byte[] data = new byte[size];
      return new DataBuffer (data);
   }
   
   private DataBuffer (byte[] data)
   {
      super (data);
      
      try {
         // Length is set to the full array, so every byte counts as content to be read. The
         // factories declare no IOException, so a failure here is rethrown unchecked.
         setLength (data.length);
      }
      catch (IOException e) {
         throw new IllegalStateException (e);
      }
   }
   
   /**
    * Return a reference to the underlying byte array in this buffered RAS
    * object. Use this at your own risk.
    */
   public byte[] getByteArray()
   {
      // Returns the array field itself, so changes made through it are seen by this buffer.
      return buf;
   }
   
   /**
    * @throws InsufficientCapacityException If an attempt was made to read or
    *            write nBytes beyond the length of the buffer.
    */
   private void checkAvailable (int nBytes) throws IOException
   {
      // Typed reads and writes call this before touching buf directly.
      if (!fits (nBytes)) {
         String message = "Not enough remaining space in buffer (" + length()
               + ") to store/load " + nBytes + '.';
         
         throw new InsufficientCapacityException (message);
      }
   }
   
   public void write (byte[] b) throws IOException
   {
      this.write (b, 0, b.length);
   }
   
   public void readFully (byte[] b, int off, int len) throws IOException
   {
      this.read (b, off, len);
   }
   
   public void readFully (byte[] b) throws IOException
   {
      this.read (b, 0, b.length);
   }
   
   /**
    * Not supported by this buffer.
    */
   public String readLine() throws IOException
   {
      throw new UnsupportedOperationException();
   }
   
   public void writeChar (int v, boolean bigEndian) throws IOException
   {
      DataRandomAccessStorage.writeChar (this, v, bigEndian);
   }
   
   public void writeInt (int v, boolean bigEndian) throws IOException
   {
      DataRandomAccessStorage.writeInt (this, v, bigEndian);
   }
   
   public void writeLong (long v, boolean bigEndian) throws IOException
   {
      DataRandomAccessStorage.writeLong (this, v, bigEndian);
   }
   
   public void writeShort (int v, boolean bigEndian) throws IOException
   {
      DataRandomAccessStorage.writeShort (this, v, bigEndian);
   }
   
   /**
    * Special version of writeString() for IDataBuffer. Writes the length as
    * an int followed by 2 bytes per character; the full size is checked
    * before anything but the length is written.
    */
   public void writeString (String v) throws IOException
   {
      // Checked first, so an empty string still needs room for its 4-byte length.
      checkAvailable (4);
      
      int l = v.length();
      
      if (l == 0) {
         writeInt (0);
         return;
      }
      
      // 4 to account for length, 2 for each character
      checkAvailable (4 + l * 2);
      
      this.writeInt (l);
      
      for (int i = 0; i < l; ++i) {
         // No per-character check is needed; the total was checked above.
         putChar (v.charAt (i));
      }
   }
   
   /**
    * @param bigEndian char in big endian order
    */
   public char readChar (boolean bigEndian) throws IOException
   {
      return DataRandomAccessStorage.readChar (this, bigEndian);
   }
   
   /**
    * Reads an int from the buffer at the current position and returns it.
    * @param bigEndian int in big endian order
    */
   public int readInt (boolean bigEndian) throws IOException
   {
      return DataRandomAccessStorage.readInt (this, bigEndian);
   }
   
   /**
    * @param bigEndian long in big endian order
    */
   public long readLong (boolean bigEndian) throws IOException
   {
      return DataRandomAccessStorage.readLong (this, bigEndian);
   }
   
   /**
    * Writes out a UTF string, a la writeUTF, with an int32 for the length;
    * this is different from writeUTF(), which uses an int16u. Strings written
    * with this method are written in UTF-8 format.
    * 
    * Strings must be at most 65535 bytes long when encoded in UTF-8.
    */
   public void writeLongUTF (String s) throws IOException
   {
      int minAvailable = 4; // 4 is the length of an int32
      checkAvailable (minAvailable);
      
      if (s.length() == 0) {
         putInt (0);
         return;
      }
      
      // The encoded size, not s.length(), is what gets checked and written as the length.
      int utflen = UTF8Codec.size (s);
      
      // Rejected before anything is written, since only availability checks come before this.
      if (utflen > 65535) {
         throw new UTFDataFormatException ("encoded string too long: "
               + utflen + " bytes");
      }
      
      // We know we have at least minAvailable
      checkAvailable (minAvailable + utflen);
      
      putInt (utflen);
      
      // Encodes straight into the backing array at pos; pos moves by the count returned.
      int bytes = UTF8Codec.encode (s, buf, pos);
      pos += bytes;
   }
   
   public String readLongUTF() throws IOException
   {
      // 4-byte length prefix, as written by writeLongUTF.
      int l = readInt();
      
      if (l == 0) {
         return StringUtil.EMPTY_STRING;
      }
      else {
         return readEncoded (l);
      }
   }
   
   /**
    * Reads l bytes from the buffer and decodes it into a java unicode string
    * from UTF-8 format. The encoded string must fit in the buffer, since the
    * string is decoded in one shot.
    */
   private String readEncoded (int l) throws IOException
   {
      // In UTF-8 each byte yields at most one char, so l chars are enough room.
      checkAvailable (l);
      char[] charBuffer = new char[l];
      int chars = UTF8Codec.decode (buf, pos, l, charBuffer, 0);
      pos += l;
      StringBuffer sb = new StringBuffer (charBuffer.length);
      sb.append (charBuffer, 0, chars);
      String s = sb.toString();
      return s;
   }
   
   public short readShort (boolean bigEndian) throws IOException
   {
      return DataRandomAccessStorage.readShort (this, bigEndian);
   }
   
   /**
    * Reads a string written by writeString(): an int length followed by
    * 2 bytes per character.
    */
   public String readString() throws IOException
   {
      checkAvailable (4);
      int l = this.readInt();
      
      if (l == 0) {
         return StringUtil.EMPTY_STRING;
      }
      
      // The length has already been read, so only 2 bytes per character remain to check. For
      // example, l = 3 needs 6 more bytes.
      checkAvailable (l * 2);
      
      char[] t = new char[l];
      
      for (int i = 0; i < l; ++i) {
         // The unchecked raw reads are covered by the check above.
         t[i] = this.readRawChar();
      }
      
      return String.valueOf (t);
   }
   
   /**
    * @see DataRandomAccessStorage#readUnsignedShort(RandomAccessStorage,
    *         boolean)
    */
   public int readUnsignedShort (boolean bigEndian) throws IOException
   {
      return DataRandomAccessStorage.readUnsignedShort (this, bigEndian);
   }
   
   public boolean readBoolean() throws IOException
   {
      // Any nonzero byte reads as true.
      return readByte() != 0;
   }
   
   public byte readByte() throws IOException
   {
      checkAvailable (1);
      // Cast to a signed byte, so 0xFF reads as -1.
      return (byte) read();
   }
   
   /**
    * Retrieves the next 2 bytes in the underlying buffer as a Unicode char. No
    * check is done to ensure that sufficient space is available; we leave that
    * up to the caller since readChar() needs to do it, and we just want the
    * raw interpretation here without the size check overhead.
    */
   private char readRawChar()
   {
      char c = RawData.charFromData (buf, pos);
      pos += 2; // sizeof(char)
      return c;
   }
   
   public char readChar() throws IOException
   {
      checkAvailable (2); // 2 bytes in a char
      
      return (char) this.readRawChar();
   }
   
   public double readDouble() throws IOException
   {
      checkAvailable (8); // 8 bytes in a double64
      
      double returnValue = RawData.DoubleFromData (buf, pos);
      pos += 8;
      
      return returnValue;
   }
   
   public float readFloat() throws IOException
   {
      checkAvailable (4); // 4 bytes in a float32
      
      float returnValue = RawData.FloatFromData (buf, pos);
      pos += 4;
      
      return returnValue;
   }
   
   public int readInt() throws IOException
   {
      checkAvailable (4); // 4 bytes in a int32
      
      int returnValue = RawData.Int32sFromData (buf, pos);
      pos += 4;
      
      return returnValue;
   }
   
   public long readLong() throws IOException
   {
      checkAvailable (8); // 8 bytes in a int64
      
      long returnValue = RawData.Int64sFromData (buf, pos);
      pos += 8;
      
      return returnValue;
   }
   
   public short readShort() throws IOException
   {
      checkAvailable (2); // 2 bytes in a int16
      
      final short returnValue = (short) RawData.Int16sFromData (buf, pos);
      pos += 2;
      
      return returnValue;
   }
   
   public String readUTF() throws IOException
   {
      // A 2-byte unsigned length prefix; readLongUTF reads a 4-byte one, and both share
      // readEncoded.
      int l = this.readUnsignedShort();
      
      if (l == 0) {
         return StringUtil.EMPTY_STRING;
      }
      else {
         return readEncoded (l);
      }
   }
   
   public int readUnsignedByte() throws IOException
   {
      checkAvailable (1); // 1 byte in an int8u
      
      // Unsigned, from 0 to 255.
      return this.read();
   }
   
   public int readUnsignedShort() throws IOException
   {
      checkAvailable (2); // 2 bytes in a int16u
      
      int ret = RawData.Int16uFromData (buf, pos);
      pos += 2;
      return ret;
   }
   
   public int skipBytes (int n) throws IOException
   {
      int oldPos = pos;
      // Returns the distance pos actually moved, which can differ from n if seek adjusts the
      // target.
      this.seek (pos + n);
      return (pos - oldPos);
   }
   
   public void writeBoolean (boolean v) throws IOException
   {
      // true is stored as 1 and false as 0.
      this.write (v ? 1 : 0);
   }
   
   public void writeByte (int v) throws IOException
   {
      this.write (v);
   }
   
   public void writeBytes (String s) throws IOException
   {
      throw new UnsupportedOperationException();
   }
   
   public void writeChar (int v) throws IOException
   {
      checkAvailable (2); // 2 bytes in a char
      
      this.putChar ((char) v);
   }
   
   /** Put the char v into the buffer at pos. */
   private void putChar (char v) throws IOException
   {
      RawData.charToData (v, buf, pos);
      pos += 2; // 2 bytes in a character
   }
   
   public void writeChars (String s) throws IOException
   {
      // The whole string is checked up front, so a string that does not fit writes nothing.
      checkAvailable (s.length() * 2); // 2 bytes per char
      
      for (int i = 0; i < s.length(); ++i) {
         putChar (s.charAt (i));
      }
   }
   
   public void writeDouble (double v) throws IOException
   {
      checkAvailable (8);
      RawData.DoubleToData (v, buf, pos);
      pos += 8;
   }
   
   public void writeFloat (float v) throws IOException
   {
      checkAvailable (4);
      RawData.FloatToData (v, buf, pos);
      pos += 4;
   }
   
   /** Put the int v into the buffer at pos. */
   private void putInt (int v) throws IOException
   {
      RawData.Int32ToData (v, buf, pos);
      pos += 4; // 4 bytes in an int
   }
   
   public void writeInt (int v) throws IOException
   {
      checkAvailable (4);
      
      putInt (v);
   }
   
   /**
    * Writes an 8 byte representation of the long at the current position.
    */
   public void writeLong (long v) throws IOException
   {
      checkAvailable (8); // 8 bytes in a long
      
      RawData.Int64ToData (v, buf, pos);
      pos += 8;
   }
   
   public void writeShort (int v) throws IOException
   {
      checkAvailable (2);
      
      putShort (v);
   }
   
   /**
    * Put the short v into the buffer at pos without a size check.
    */
   private void putShort (int v) throws IOException
   {
      RawData.Int16ToData (v, buf, pos);
      pos += 2;
   }
   
   public void writeUTF (String s) throws IOException
   {
      int minAvailable = 2;
      checkAvailable (minAvailable); // 2 bytes for the length field
      
      if (s.length() == 0) {
         // An empty string is stored as just the 2-byte zero length.
         putShort (0);
         return;
      }
      
      int utflen = UTF8Codec.size (s);
      
      // 65535 is the largest value the unsigned 16-bit length field can hold.
      if (utflen > 65535) {
         throw new UTFDataFormatException ("encoded string too long: "
               + utflen + " bytes");
      }
      
      // We know we have at least minAvailable
      checkAvailable (minAvailable + utflen);
      // putShort skips the check; the combined size was checked above.
      putShort (utflen);
      
      int bytes = UTF8Codec.encode (s, buf, pos);
      pos += bytes;
   }
}
