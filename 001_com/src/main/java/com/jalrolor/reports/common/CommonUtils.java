/*
 * Static helpers hex-dump byte ranges into a StringBuilder or Writer, narrow long, int and short
 * values with a range check, print JVM memory figures to standard output, and delete or write
 * files. Both toHex families share the hexDigits table and emit two uppercase digits per byte,
 * high nibble first. The nested ByteArray keeps a byte array and uses the StringBuilder toHex to
 * render only its first previewLength bytes.
 */
package com.jalrolor.reports.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;

public class CommonUtils
{
  /**
   * Indexed by a nibble value 0..15, so byte 0xA7 yields 'A' then '7'.
   */
  static final char hexDigits[] = {
    '0', '1', '2', '3', '4', '5', '6', '7',
    '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' 
  };
  /**
   * Appended for a zero byte; it matches what the digit lookup would give, so every byte still
   * becomes exactly two characters.
   */
  static final String zeroHex = "00";

  // appends all bytes as hex digits
  static public void toHex (final byte[] bytes, final StringBuilder hex_out)
  {
    toHex(bytes, 0, bytes.length, hex_out);
  }

  // throws for bytes==null or hex_out==null; returns early for length==0
  static public void toHex (final byte[] bytes,
                            int offset, int length,
                            final StringBuilder hex_out)
  {
    if (null == bytes || null == hex_out) throw new IllegalArgumentException();
    // The offset may equal the array length only when length is 0, so an empty array appends
    // nothing.
    if (offset > bytes.length || offset + length > bytes.length)
    {
      throw new ArrayIndexOutOfBoundsException();
    }

    if (0 == length) return;
    final int end = offset + length;

    for (int i = offset; i < end; ++i)
    {
      int c = bytes[i];
      // Masking undoes sign extension: byte -1 becomes 255 and prints as FF instead of giving a
      // negative table index.
      c &= 0xFF;
      if (0 == c)
      {
        hex_out.append (zeroHex);
      }
      else
      {
        hex_out.append (hexDigits[(c >> 4) & 0xF] );
        hex_out.append (hexDigits[(c     ) & 0xF] );
      }
    }
  }

  // writes all bytes as hex digits
  static public void toHex (final byte[] bytes, final Writer hex_out) throws IOException
  {
    toHex(bytes, 0, bytes.length, hex_out);
  }

  // throws for bytes==null or hex_out==null; returns early for length==0
  static public void toHex (final byte[] bytes,
                            int offset, int length,
                            final Writer hex_out) throws IOException
  {
    if (null == bytes || null == hex_out) throw new IllegalArgumentException();
    if (offset > bytes.length || offset + length > bytes.length)
      throw new ArrayIndexOutOfBoundsException();

    if (0 == length) return;
    final int end = offset + length;

    for (int i = offset; i < end; ++i)
    {
      // Same masking and two-digit output as the StringBuilder variant, written char by char to
      // the Writer.
      int c = bytes[i];
      c &= 0xFF;
      if (0 == c)
      {
        hex_out.write (zeroHex);
      }
      else
      {
        hex_out.write(hexDigits[(c >> 4) & 0xF] );
        hex_out.write(hexDigits[(c ) & 0xF] );
      }
    }
  }

  public static int toInt (long i)
  {
    // Casting to int and back preserves the value only inside the int range; 2147483648L becomes
    // -2147483648 and fails the comparison.
    if (i != (int) i)
      throw new ClassCastException ("long to int cast: loss of data");

    return (int) (i & 0x00000000FFFFFFFF);
  }

  public static short toShort (long i)
  {
    // Only 0..65535 passes, so any negative long throws; an accepted value above 32767 comes back
    // negative, e.g. 40000 gives -25536.
    if (i != (i&0x000000000000FFFF))
      throw new ClassCastException ("long to short cast: loss of data");

    return (short) (i & 0x000000000000FFFF);

  }

  public static byte toByte (long b)
  {
    // Accepts 0..255 only; 200 returns -56 while -1 throws.
    if (b != (b&0x00000000000000FF))
      throw new ClassCastException ("long to byte cast: loss of data");

    return (byte)(b&0x00000000000000FF);
  }

  public static short toShort (int i)
  {
    // Same 0..65535 rule as the long overload.
    if (i != (i&0x0000FFFF))
      throw new ClassCastException ("int to short cast: loss of data");

    return (short) (i & 0x0000FFFF);

  }

  public static byte toByte(int b)
  {
    if (b != (b&0x000000FF))
      throw new ClassCastException ("int to short cast: loss of data");

    return (byte)(b&0x000000FF);
  }

  public static byte toByte (short b)
  {
    // The short is sign-extended before masking, so every negative short throws and only 0..255
    // passes.
    if (b != (b&0x000000FF))
      throw new ClassCastException ("int to short cast: loss of data");

    return (byte)(b&0x000000FF);
  }

  /** Prints out the current memory state of the VM */
  public static void printMemory(String callingClass)
  {
    System.out.println(callingClass);
    Runtime runtime = Runtime.getRuntime();
    long freeMem = runtime.freeMemory();
    long maxMem = runtime.maxMemory();
    long totalMem = runtime.totalMemory();

    System.out.println("FreeMem = " + freeMem); 
    System.out.println("MaxMem = " + maxMem);
    System.out.println("TotalMem = " + totalMem);  	      
  }

  /**
   * Deletes plain files directly; subdirectories are emptied recursively and removed only when
   * deleteSub is true, otherwise left alone. The given directory itself stays, and File.delete
   * results are not checked.
   */
  public static void deleteContents (File directory, boolean deleteSub)
  {
    File[] content = directory.listFiles();
    // File.listFiles returns null for a non-directory or on an I/O error; nothing is deleted then.
    if (null == content || 0 == content.length) return;

    for (int i  = 0; i < content.length; ++i)
    {
      if (content[i].isFile())
        content[i].delete();
      else if (deleteSub && content[i].isDirectory())
      {
        deleteContents (content[i], deleteSub);
        // Emptied first because File.delete removes only empty directories.
        content[i].delete();
      }
    }
  }

  public static void writeFile (final String filename, 
                                final byte[] data, 
                                final int offset, 
                                final int length) throws IOException,
                                FileNotFoundException
  {
    File f = new File (filename);

    if (!f.exists())
      f.createNewFile();

    // Opening the stream truncates an existing file, so afterwards it holds just the given range.
    FileOutputStream json_dump = new FileOutputStream (f);
    try {
      json_dump.write (data, offset, length);
    } finally {
      json_dump.close();
    }
  }

  /** ByteArray encapsuates byte array and provide printable interface.*/
  public static class ByteArray
  {
    private byte[] data;
    /**
     * Number of leading bytes shown by toString.
     */
    private int previewLength = 20 ;

    public ByteArray(byte[] data)
    {
      this.data = data;
    }

    public byte[] getData()
    {
      return data;
    }

    public void setData(byte[] data)
    {
      this.data = data;
    }

    public void setPreviewLength(int length)
    {
      previewLength = length;
    }

    public int getPreviewLength()
    {
      return previewLength;
    }

    public void clear()
    {
      data = null;
    }

    @Override
    public String toString()
    {
      if (null == data)
        return "null";

      StringBuilder val = new StringBuilder();
      // A 5-byte array with preview 20 prints all 10 hex digits, then "...", which is appended
      // even when every byte fits.
      int minSize = previewLength;
      if(data.length < minSize)
        minSize = data.length;

      // A zero or negative preview length leaves only "...".
      if (minSize > 0)
        CommonUtils.toHex(data, 0, minSize, val);
      val.append("...");
      return val.toString();
    }
  }
}
