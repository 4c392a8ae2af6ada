package com.dranetor.reports.common.filemanagement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Store data in an in memory byte array, providing DataOutput functionality.
 */
public class RandomAccessMemoryFile extends OutputStream implements SeekableDataOutput
{
   /**
    * The buffer grows only in whole blocks of this size.
    */
   private static final int BLOCK_SIZE = 32768;  //2^15


   private byte[] buffer = new byte[BLOCK_SIZE];
   private int position = 0;
   private int length = 0;
   

   private void ensureCapacity(int newLimit)
   {
      // Grows to the next block multiple strictly above newLimit. For example, newLimit 32768
      // gives 2 blocks, or 65536 bytes. A buffer exactly newLimit long is grown too.
      // Every write passes its end here, so the highest written offset is tracked as well.
      length = Math.max(length, newLimit);
      if (buffer.length <= newLimit)
      {
         int multiple = (newLimit / BLOCK_SIZE) + 1;
         byte[] newBuffer = new byte[multiple * BLOCK_SIZE];

         // The whole old buffer is copied, so bytes beyond the position after a backwards seek
         // survive growth.
         System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
         buffer = newBuffer;
      }
   }





   /* _________________ RandomAccessFile _________________ */

   public void seek(long l) throws IOException
   {
      // Positions above Integer.MAX_VALUE cannot index the array. Seeking past the buffer
      // allocates nothing; the next write grows it.
      if (l > Integer.MAX_VALUE)
      {
         throw new IOException();
      }
      else
      {
         position = (int) l;
      }
   }

   public long getFilePointer() throws IOException
   {
      return position;
   }



   /* _________________ DataOutput/OutputStream _________________ */

   public void write(int i) throws IOException
   {
      ensureCapacity(position + 1);
      RawData.Int8ToData(i, buffer, position);

      position += 1;
   }

   public void write(byte abyte0[], int b, int c) throws IOException
   {
      ensureCapacity(position + c);
      System.arraycopy(abyte0, b, buffer, position, c);

      position += c;
   }

   public void write(byte abyte0[]) throws IOException
   {
      write(abyte0, 0, abyte0.length);
   }

   public void writeBoolean(boolean flag) throws IOException
   {
      int i = flag? 1 : 0;

      write(i);
   }

   public void writeByte(int i) throws IOException
   {
      write(i);
   }

   public void writeShort(int i) throws IOException
   {
      ensureCapacity(position + 2);
      RawData.Int16ToData(i, buffer, position);

      position += 2;
   }

   /**
    * Chars are stored as 16-bit values, exactly as writeShort stores them.
    */
   public void writeChar(int i) throws IOException
   {
      ensureCapacity(position + 2);
      RawData.Int16ToData(i, buffer, position);

      position += 2;
   }

   public void writeInt(int i) throws IOException
   {
      ensureCapacity(position + 4);
      RawData.Int32ToData(i, buffer, position);

      position += 4;
   }

   public void writeLong(long l) throws IOException
   {
      ensureCapacity(position + 8);
      RawData.Int64ToData(l, buffer, position);

      position += 8;
   }

   public void writeFloat(float f) throws IOException
   {
      // Stores the raw bit pattern, so NaN payloads are kept unchanged.
      int i = Float.floatToIntBits(f);

      writeInt(i);
   }

   public void writeDouble(double d) throws IOException
   {
      long l = Double.doubleToLongBits(d);

      writeLong(l);
   }

   public void writeChars(String s) throws IOException
   {
      int charLen = s.length();
      // Each char takes two bytes, so "abc" becomes 6 bytes sent in a single write.
      int byteLen = 2 * charLen;
      byte[] bytes = new byte[byteLen];
      char[] chars = new char[charLen];

      s.getChars(0, charLen, chars, 0);
      int index = 0;

      for (int i = 0; i < charLen; ++i)
      {
         RawData.Int16ToData(chars[i], bytes, index);

         index += 2;
      }

      write(bytes, 0, byteLen);
   }

   public void writeBytes(String s) throws IOException
   {
      throw new UnsupportedOperationException();
   }

   public void writeUTF(String s) throws IOException
   {
      throw new UnsupportedOperationException();
   }

   @Override
   public InputStream openInputStream() throws IOException
   {
      // All bytes up to the highest written offset are exposed, even after a backwards seek.
      // The stream reads the current array without copying it.
      ByteArrayInputStream is = new ByteArrayInputStream(buffer, 0, length);

      return is;
   }
}
