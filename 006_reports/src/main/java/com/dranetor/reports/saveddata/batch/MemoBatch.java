/*
 * A spilling batch of memo records: it builds MemoField items over each record's bytes and writes
 * values through MemoField.writeMemo. Spilled memo values go to the end of the layout's spill
 * stream, each behind a 4-byte length prefix, and their offsets are kept relative to the batch's
 * first spill so the batch's spilled bytes form one range for writeSpilled. buildIv2 derives a
 * 16-byte IV from the layout's current count.
 */
package com.dranetor.reports.saveddata.batch;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.LERawData;
import com.dranetor.reports.common.io.RandomAccessStream;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;

import java.io.IOException;

class MemoBatch extends SpillingBatch {
   /**
    * Supplies the flags handed to every MemoField and the header length returned by getHeaderByte.
    */
   private RecordHeader memoInfo;

   MemoBatch(BatchBase batchBase, int n, boolean fixedSize, String saveName, DirectoryEntry storage, RecordHeader header, RecordHeader memoInfo) {
      super(batchBase, n, fixedSize, saveName, storage, header);
      this.memoInfo = memoInfo;
   }

   /**
    * The header's data length is used as the size of each record.
    */
   BatchItem readItem(int r) throws SavedDataException {
      int ys = this.getHeader().getDataLength();
      MemoField mf = new MemoField(this.getItemBytes(r, (byte[])null), ys, this, this.getBatchBase().getName(), this.getStorage(), this.memoInfo.getFlags());
      return mf;
   }

   /**
    * A non-memo item trips the assertion and falls back to a new item; a memo item is reused, its
    * data array passed to getItemBytes as the buffer.
    */
   BatchItem readItemAt(int r, BatchItem batchItem) throws SavedDataException {
      if (!(batchItem instanceof MemoField)) {
         CrystalAssert.check(false, "Why did we pass a non-memo record into the memo batch?");
         return this.readItem(r);
      } else {
         int ys = this.getHeader().getDataLength();
         MemoField mf = (MemoField)batchItem;
         mf.reset(this.getItemBytes(r, batchItem.data), ys, this, this.getBatchBase().getName(), this.getStorage(), this.memoInfo.getFlags());
         return mf;
      }
   }

   void writeItem(int r, FieldOffsetItem reference, Value rvh) throws SavedDataException {
      int ys = this.getHeader().getDataLength();
      byte[] buffer = this.loadBuffer();
      // Records sit back to back, so with a data length of 20 record 3 starts at byte 60.
      int offset = r * ys;
      MemoField.writeMemo(this, buffer, offset, reference, rvh);
   }

   int getHeaderByte() {
      return this.memoInfo.getHeaderLength();
   }

   /**
    * Four little-endian 32-bit words: currentCount/12, currentCount, 12 and zero. For currentCount
    * 30 the first twelve bytes are 02 00 00 00, 1E 00 00 00, 0C 00 00 00.
    */
   byte[] buildIv2() {
      CrystalAssert.check(true, "The Rijndael block size is NOT 16.");
      byte[] iv2 = new byte[16];
      BatchLayout layout = this.getLayout();
      int maxA = layout.getCurrentCount();
      int sizeofA = 12;
      int maxB = maxA / sizeofA;
      iv2[0] = (byte)(maxB & 255);
      iv2[1] = (byte)(maxB >> 8 & 255);
      iv2[2] = (byte)(maxB >> 16 & 255);
      iv2[3] = (byte)(maxB >> 24 & 255);
      iv2[4] = (byte)(maxA & 255);
      iv2[5] = (byte)(maxA >> 8 & 255);
      iv2[6] = (byte)(maxA >> 16 & 255);
      iv2[7] = (byte)(maxA >> 24 & 255);
      iv2[8] = (byte)(sizeofA & 255);
      iv2[9] = (byte)(sizeofA >> 8 & 255);
      iv2[10] = (byte)(sizeofA >> 16 & 255);
      iv2[11] = (byte)(sizeofA >> 24 & 255);
      iv2[12] = 0;
      iv2[13] = 0;
      iv2[14] = 0;
      iv2[15] = 0;
      return iv2;
   }

   /**
    * Example: a first spill of 50 bytes at stream length 1000 sets firstSpillOffset to 1000 and
    * returns offset 0 with 54 spilled bytes; a following 10-byte spill at 1054 returns offset 54
    * and brings the total to 68.
    */
   SpilledFieldInfo spillBytes(byte[] dataToSpill) throws SavedDataException {
      RandomAccessStream stream;
      long byteOffset;
      try {
         BatchLayout layout = this.getLayout();
         RecordHeader header = this.getHeader();
         stream = layout.openBatchStream(layout.getSpillLocation());
         byteOffset = stream.length();
         // The first spill of this batch fixes the base offset and marks both the layout and the
         // header as spilled.
         if (!header.isCompressed()) {
            this.setFirstSpillOffset(byteOffset);
            layout.setOverflowed(true);
            header.setCompressed(true);
         }

         stream.seek(byteOffset);
         byte[] length = new byte[4];
         LERawData.putLongAsInt((long)dataToSpill.length, length, 0);
         stream.write(length);
         stream.write(dataToSpill);
         // Offsets are kept relative to the batch's first spill so they still hold once
         // writeSpilled copies that range elsewhere.
         long offset = byteOffset - this.getFirstSpillOffset();
         this.addSpilledLength(length.length + dataToSpill.length);
         byteOffset = offset;
      } catch (IOException e) {
         throw new SavedDataException(SavedDataResources.getFactory(), "FailedToSpillValue", e);
      }

      SpilledFieldInfo sfi = new SpilledFieldInfo(true, (int)byteOffset, dataToSpill.length);
      return sfi;
   }

   /**
    * Writes only a 4-byte length prefix of zero bytes, recording an empty value with length 0.
    */
   SpilledFieldInfo spillEmptyValue() throws SavedDataException {
      RandomAccessStream stream;
      long byteOffset;
      try {
         BatchLayout layout = this.getLayout();
         RecordHeader header = this.getHeader();
         stream = layout.openBatchStream(layout.getSpillLocation());
         byteOffset = stream.length();
         if (!header.isCompressed()) {
            this.setFirstSpillOffset(byteOffset);
            layout.setOverflowed(true);
            header.setCompressed(true);
         }

         stream.seek(byteOffset);
         byte[] length = new byte[4];
         stream.write(length);
         long offset = byteOffset - this.getFirstSpillOffset();
         this.addSpilledLength(length.length);
         byteOffset = offset;
      } catch (IOException e) {
         throw new SavedDataException(SavedDataResources.getFactory(), "FailedToSpillValue", e);
      }

      SpilledFieldInfo sfi = new SpilledFieldInfo(true, (int)byteOffset, 0);
      return sfi;
   }
}
