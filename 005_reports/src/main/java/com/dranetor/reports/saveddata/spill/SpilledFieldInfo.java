package com.dranetor.reports.saveddata.spill;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.LERawData;

/**
 * Encapsulates information for a disk spilled object. To read it back,
 * use the constructor that takes a buffer. If the marker bytes in the
 * buffer were changed, <code>isSpilledMarker</code> will not detect the
 * spilled block and the flag will be false.
 */
public class SpilledFieldInfo
{
   public final static int MAX_SPILL_SIZE = 512;

   /**
    * 14 bytes: 6 marker bytes, then a 4-byte block offset at +6 and a 4-byte length at +10.
    */
   public static final int SPILL_BLOCK_SIZE = 14;

   // Whether this field has actually spilled out to the disk.
   boolean spilled = false;

   // The offset of the spilled block.
   int blockOffset = -1;

   /** The length of this spilled field. */
   int blockLength = -1;

   /**
    * Constructor. This version is only used to create a marker
    * to be written. To use this to read, use the other constructor.
    */
   public SpilledFieldInfo(boolean spilled, int blockOffset, int blockLength)
   {
      this.spilled = spilled;
      this.blockOffset = blockOffset;
      this.blockLength = blockLength;
   }

   /**
    * Constructor. Reads a spilled marker entry from a buffer read
    * from the disk. To write a marker, use the other constructor.
    */
   public SpilledFieldInfo(byte[] buffer, int offset)
   {
      super();
      readFrom(buffer, offset);
   }

   /**
    * Returns whether the buffer holds a spilled marker at the given
    * offset: two zero bytes followed by four 0xFF bytes.
    */
   public static boolean isSpilledMarker(byte[] buf, int offset)
   {
      // Reads 6 bytes from offset, where -1 is 0xFF as a signed byte. The caller must supply at
      // least 6 bytes past offset.
      return buf[offset+0] == 0x00 &&
                              buf[offset+1] == 0x00 &&
                              buf[offset+2] == -1 &&
                              buf[offset+3] == -1 &&
                              buf[offset+4] == -1 &&
                              buf[offset+5] == -1;
   }

   /**
    * Reads the marker and, if present, the block offset and length.
    */
   void readFrom(byte[] buffer, int offset)
   {
      spilled = isSpilledMarker(buffer, offset);
      // When no marker is found, blockOffset and blockLength keep their initial -1.
      if ( spilled )
      {
         CrystalAssert.assertTrue(buffer.length-offset >= SPILL_BLOCK_SIZE, "The buffer.length - offset is < SpilledFieldInfoBlockSize.");
         blockOffset       = (int)LERawData.getUnsignedInt(buffer, offset+6);
         blockLength       = (int)LERawData.getUnsignedInt(buffer, offset+10);
      }
   }

   void writeTo(byte[] buffer, int offset)
   {
      // Writes 14 bytes from offset, so the buffer needs SPILL_BLOCK_SIZE bytes available there.
      CrystalAssert.assertTrue(spilled, "The field is NOT spilled.");
      // The first two bytes are zeros and then four 0xFF bytes, which
      // mark this as a spilled block.
      buffer[offset+0] = 0x00;
      buffer[offset+1] = 0x00;
      buffer[offset+2] = -1;
      buffer[offset+3] = -1;
      buffer[offset+4] = -1;
      buffer[offset+5] = -1;

      // The offset and the length follow the marker.
      LERawData.putLongAsInt(blockOffset, buffer, offset+6);
      LERawData.putLongAsInt(blockLength, buffer, offset+10);
   }

}
