/*
 * Reads and writes an 18-byte record in a data buffer that marks a field as stored elsewhere. The
 * record holds a zero short and an int of -1 as the marker, then a long offset and an int size.
 */
package com.dranetor.reports.common.filemanagement;

import java.io.IOException;

public class SpilledFieldInfo
{
   public static final int THRESHOLD = 512;
   private static final int LONG_OFFSET = 6;
   /**
    * 2 + 4 + 8 + 4 = 18 bytes. LONG_OFFSET 6 skips the two marker values, 2 + 4.
    */
   public static final int RECORD_SIZE = (2 + 4 + 8 + 4);

   private boolean spilled = false;
   private long offset = -1;
   private int size = -1;

   public SpilledFieldInfo(boolean spilled, long offset, int size)
   {
      this.spilled = spilled;
      this.offset = offset;
      this.size = size;
   }

   public SpilledFieldInfo(IDataBuffer input, int pos) throws IOException
   {
      load(input, pos);
   }


   public static boolean isSpilledAt(IDataBuffer input, int pos) throws IOException
   {
      boolean spilled = false;

      input.seek(pos);

      // When the buffer reports no room for a whole record at pos, none can start here.
      if (!input.fits(RECORD_SIZE))
      {
         return false; // it cannot be a spilled field since there is not enough space.
      }
      else // try the full check.
      {
         // a spilled field starts with a zero short followed by -1
         spilled = (input.readShort() == 0x0000) && (input.readInt() == -1);
      }

      return spilled;
   }

   void load(IDataBuffer input, int pos) throws IOException
   {
      spilled = isSpilledAt(input, pos);

      // Without the marker, offset and size keep their values: -1 and -1 for an object built by
      // the loading constructor.
      if (spilled)
      {
         input.seek(pos+LONG_OFFSET);

         offset = input.readLong();
         size = input.readInt();
      }
   }

   public void save(IDataBuffer output, int pos) throws IOException
   {
      assert spilled : "The field is NOT spilled.";

      output.seek(pos);

      output.writeShort(0x0000);
      output.writeInt(-1);

      output.writeLong(offset);

      output.writeInt(size);
   }

   public long getOffset()
   {
      return offset;
   }

   public boolean isSpilled()
   {
      return spilled;
   }

   public int getSize()
   {
      return size;
   }
}
