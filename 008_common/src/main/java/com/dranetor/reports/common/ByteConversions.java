package com.dranetor.reports.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;

/**
 * Architecture independent converion from binary representation to local
 * data types.
 */
public class ByteConversions
{

    /**
     * Indexed by a nibble value 0 to 15; the uppercase letters mean output such as "0A", never
     * "0a".
     */
    static final char[] HEX_DIGITS = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
        'E', 'F'
    };
    static final String ZERO_HEX = "00";

    public ByteConversions()
    {
    }

    /**
     * Contract:  bytes and str must be non-null, the bytes array must have
     * length > 0.
     */
    public static void toHex(byte[] bytes, StringBuffer str)
    {
        toHex(bytes, 0, bytes.length, str);
    }

    /**
     * Appends two hex characters per byte, so length bytes add 2 * length characters. Null
     * arguments give IllegalArgumentException; an offset at or past the end throws even when
     * length is 0.
     */
    public static void toHex(byte[] bytes, int offset, int length,
                             StringBuffer str)
    {
        int count;
        if (null == bytes || null == str)
        {
            throw new IllegalArgumentException();
        }

        if (offset  >= bytes.length || offset + length > bytes.length)
        {
            throw new ArrayIndexOutOfBoundsException();
        }

        if (0 == length)
        {
            return;
        }
        int max = offset + length;
        for (int i = offset; i < max; i++)
        {
            // Masking with 0xFF makes a negative byte such as -1 come out as 255, so it writes
            // "FF" and the shift never sees sign bits.
            count = bytes[i] & 0xFF;

            // Zero bytes write the shared "00" constant in one append; every other byte writes its
            // high nibble and then its low nibble.
            if (0 == count)
            {
                str.append(ZERO_HEX);
            }
            else
            {
                str.append(HEX_DIGITS[(count>>4) & 0xF]);
                str.append(HEX_DIGITS[count & 0xF]);
            }
        }
    }

    /**
     * Writes a hex string that is described by the bytes[] array.  The
     * characters are directly written into the writer.
     */
    public static void writeHex(byte[] bytes, Writer writer) throws IOException
    {
        writeHex(bytes, 0, bytes.length, writer);
    }

    /**
     * Same rules and output as toHex, but each character goes straight to the writer, so an
     * IOException can leave partial output written.
     */
    public static void writeHex(byte[] bytes, int offset, int length,
                                Writer writer) throws IOException
    {
        int count;
        if (null == bytes || null == writer)
        {
            throw new IllegalArgumentException();
        }

        if (offset  >= bytes.length || offset + length > bytes.length)
        {
            throw new ArrayIndexOutOfBoundsException();
        }

        if (0 == length)
        {
            return;
        }
        int max = offset + length;
        for (int i = offset; i < max; i++)
        {
            count = bytes[i] & 0xFF;

            if (0 == count)
            {
                writer.write(ZERO_HEX);
            }
            else
            {
                writer.write(HEX_DIGITS[(count>>4) & 0xF]);
                writer.write(HEX_DIGITS[count & 0xF]);
            }
        }
    }

    /**
     * Contract:  the long to be converted must be positive and be represented
     *      by no more than four bytes.
     * @param value the long which must be able to be fit into an int.
     * @return the converted value.
     * @exception ClassCastException thrown if there is data loss.
     */
    public static int longToInt(long value)
    {
        int i;
        long check;

        // The check only passes for values held in the low four bytes; anything wider throws.
        check = value & 0xFFFFFFFFL;
        if (value != check)
        {
            throw new ClassCastException("long to int cast: loss of data");
        }
        else
        {
            i = (int) check;
        }

        return (i);
    }

    public static short longToShort(long value)
    {
        short s;
        long check;

        // The check only passes for 0 to 65535. A result above 32767 comes back as a negative
        // short, e.g. 65535 gives -1; negative inputs always throw.
        check = value & 0xFFFFL;
        if (value != check)
        {
            throw new ClassCastException("long to short cast: loss of data");
        }
        else
        {
            s = (short) ((int) check);
        }

        return (s);
    }

    public static byte longToByte(long value)
    {
        byte b;
        long check;

        // Passes only for 0 to 255; 200 returns (byte) -56, and any negative value throws.
        check = value & 0xFFL;
        if (value != check)
        {
            throw new ClassCastException("long to byte cast: loss of data");
        }
        else
        {
            b = (byte) ((int) check);
        }

        return (b);
    }

    public static short intToShort(int v)
    {
        short s;
        int check;

        // Accepts 0 to 65535; a negative int fails because the mask clears its high bits.
        check = v & 0xFFFF;
        if (v != check)
        {
            throw new ClassCastException("int to short cast: loss of data");
        }
        else
        {
            s = (short) check;
        }

        return (s);
    }

    public static byte intToByte(int v)
    {
        byte b;
        int check;

        // Accepts 0 to 255; the exception text says short even though the target here is byte.
        check = v & 0xFF;
        if (v != check)
        {
            throw new ClassCastException("int to short cast: loss of data");
        }
        else
        {
            b = (byte) check;
        }

        return (b);
    }

    public static byte shortToByte(short v)
    {
        byte b;
        short check;

        // A negative short such as -1 masks to 255, which differs from -1, so only 0 to 255 pass.
        check = (short) (v & 0xFF);
        if (v != check)
        {
            throw new ClassCastException("int to short cast: loss of data");
        }
        else
        {
            b = (byte) check;
        }

        return (b);
    }

    public static void printMemory(String txt)
    {
        System.out.println(txt);
        Runtime runtime = Runtime.getRuntime();
        System.out.println("FreeMem = " + runtime.freeMemory());
        System.out.println("MaxMem = " + runtime.maxMemory());
        System.out.println("TotalMem = " + runtime.totalMemory());

    }

    /**
     * Contract: It the caller who determines what to do if the directory
     *      cannot be removed.
     * @param recurse true if the entire directory structure is to be
     *      deleted.
     */
    public static void deleteFiles(File dir, boolean recurse)
    {
        // A dir that is not a readable directory makes listFiles return null, which is treated
        // like an empty directory.
        File[] files = dir.listFiles();
        if (null == files || 0 == files.length)
        {
            return;
        }

        for (int i = 0; i < files.length; i++)
        {
            // Failed deletes are ignored. When recurse is false, subdirectories and their contents
            // are left in place.
            if (files[i].isFile())
            {
                files[i].delete();
            }
            else if (recurse && files[i].isDirectory())
            {
                // The subdirectory has to be emptied first, because File.delete does not remove a
                // directory that still has entries.
                deleteFiles(files[i], true);
                files[i].delete();
            }
        }
    }

    /**
     * Handy method to write memory into a file.  No extra options are here, so
     * people who want more control should do  it themselves.
     * @param fileName  the name of the file to be created.
     * @param bytes the data that the file will consist of.
     * @param start the index into bytes that contains the first byte to be
     *        written out.
     * @param cnt the number of bytes to write.
     * @exception IOException thrown if anything goes wrong.
     */
    public static void writeFile(String fileName, byte[] bytes, int start,
                                 int cnt) throws IOException,
                                     FileNotFoundException
    {
        File file = new File(fileName);
        // FileOutputStream creates or truncates the file anyway, so this step only pre-creates it.
        if (!file.exists())
        {
            file.createNewFile();
        }
        FileOutputStream out = new FileOutputStream(file);
        // The stream is closed even if write throws.
        try
        {
            out.write(bytes, start, cnt);
        }
        finally
        {
            out.close();
        }
    }

    /**
     * Useful class to pass to a logger to get an eloquent byte[] dump.
     */
    public static class ByteDump
    {
        private byte[] data;
        /**
         * By default only the first 20 bytes are dumped.
         */
        private int limit = 20;

        public ByteDump(byte[] data)
        {
            this.data = data;
        }

        public byte[] getData()
        {
            return data;
        }

        /**
         * Contract:  Caller is responsible for loading the data with valid
         * bytes.
         */
        public void setData(byte[] data)
        {
            this.data = data;
        }

        public void setLimit(int limit)
        {
            this.limit = limit;
        }

        public int getLimit()
        {
            return limit;
        }

        public void clear()
        {
            data = null;
        }

        /**
         * Create the String representation fo the byte array.  Note that since
         * this can be reused as the data is loaded with different sets, a new
         * String object is created each time.
         */
        public String toString()
        {
            if (null == data)
            {
                return "null";
            }
            StringBuffer sb = new StringBuffer();
            // Dumps at most limit bytes. The "..." is appended even when the whole array fits, and
            // an empty array reaches toHex with offset 0 >= length 0, which throws
            // ArrayIndexOutOfBoundsException.
            int max = limit;
            if (data.length < max)
            {
                max = data.length;
            }
            ByteConversions.toHex(data, 0, max, sb);
            sb.append("...");
            return sb.toString();
        }
    }
}
