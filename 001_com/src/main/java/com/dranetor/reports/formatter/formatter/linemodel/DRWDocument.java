/*
 * Stores rectangles as fixed-layout binary records in a file and replays them into a line
 * algorithm. A writer calls openWriteFile, then writeRectRecord once per rectangle, then
 * closeWriteFile, which patches the record count into the 16-byte header. A reader calls
 * openReadFile, which takes the header's count and seeks to its data offset, then processRecords
 * or repeated readRectRecord calls, then closeReadFile. All integers are converted with
 * LERawData's 32- and 16-bit helpers.
 */
package com.dranetor.reports.formatter.formatter.linemodel;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.filemanagement.LERawData;
import com.dranetor.reports.formatter.formatter.linemodel.algorithms.ILineAlgorithm;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 *
 * This class reads and writes rectangle records to disk.
 *
 */
class DRWDocument {
   /**
    * Set by openWriteFile and returned to null by closeWriteFile, so writeRectRecord works only
    * between those two calls.
    */
   private RandomAccessFile writeFile = null;
   private RandomAccessFile readFile = null;

   /**
    * recordCount counts records written since openWriteFile; recordsToRead is the count taken from
    * the header by openReadFile.
    */
   private int recordCount, recordsToRead;

   private String readFileName = null;
   private String writeFileName = null;

   private static final int FLAG_DEFAULT = 1;
   private static final int FLAG_SPECIAL = 32;

   public DRWDocument() {
   }

   /**
    * Writes exactly four bytes at the file pointer and advances it; readInt32 decodes the same
    * layout.
    */
   final void writeInt32(int value, RandomAccessFile rawdata) throws IOException {
      byte[] buf = new byte[4];
      LERawData.Int32sToData(value, buf, 0);
      rawdata.write(buf, 0, 4);
   }
   final void writeInt16(int value, RandomAccessFile rawdata) throws IOException {
      byte[] buf = new byte[2];
      LERawData.Int16sToData(value, buf, 0);
      rawdata.write(buf, 0, 2);
   }

   final int readInt32(RandomAccessFile rawdata) throws IOException {
      byte[] buf = new byte[4];
      rawdata.read(buf, 0, 4);
      return LERawData.Int32sFromData(buf, 0);
   }

   final short readInt16(RandomAccessFile rawdata) throws IOException {
      byte[] buf = new byte[2];
      rawdata.read(buf, 0, 2);
      // Narrowing to short keeps only the low 16 bits of the decoded value.
      return (short) LERawData.Int16sFromData(buf, 0);
   }

   /**
    * Four 32-bit fields make the header 16 bytes, so the default dataOffset of 16 points just past
    * it.
    */
   private class FileHeader {
      public int magic = 0x48ff9870;
      public int dataOffset = 16;
      public int recordCount = 0;
      public int reserved = 0; // align to 16 bytes
      public FileHeader() {}
      public void write(RandomAccessFile destFile) throws IOException {
         writeInt32(magic, destFile);
         writeInt32(dataOffset, destFile);
         writeInt32(recordCount, destFile);
         writeInt32(reserved, destFile);
      }
      public void read(RandomAccessFile sourceFile) throws IOException {
         // The caller's position is saved and restored around the seek to 0, so the header can be
         // read mid-file, as closeWriteFile does.
         long pLoc = sourceFile.getFilePointer();
         sourceFile.seek(0);
         byte[] buf = new byte[4];
         sourceFile.read(buf, 0, 4);
         magic = LERawData.Int32sFromData(buf, 0);
         sourceFile.read(buf, 0, 4);
         dataOffset = LERawData.Int32sFromData(buf, 0);
         sourceFile.read(buf, 0, 4);
         recordCount = LERawData.Int32sFromData(buf, 0);
         sourceFile.read(buf, 0, 4);
         reserved = LERawData.Int32sFromData(buf, 0);
         sourceFile.seek(pLoc);
      }
   }

   private class RectRecord {
      public int recordSize = 224;
      public short kind = 0;
      public short flags = 0;    // 1 is default, 32 is special

      public TwipRect rect = null;
      public int extra = 0;

      public RectRecord() {}

      /**
       * Writes 28 bytes in this order: size 4, kind 2, flags 2, the four rect edges 16, extra 4.
       */
      public void write(RandomAccessFile d) throws IOException {
         writeInt32(recordSize, d);
         writeInt16(kind, d);
         writeInt16(flags, d);
         writeInt32(rect.getLeft(), d);
         writeInt32(rect.getTop(), d);
         writeInt32(rect.getRight(), d);
         writeInt32(rect.getBottom(), d);
         writeInt32(extra, d);
      }

      public void read(RandomAccessFile sourceFile) throws IOException {
         recordSize = readInt32(sourceFile);
         kind = readInt16(sourceFile);
         flags = readInt16(sourceFile);
         // Java evaluates arguments left to right, so the four reads take left, top, right and
         // bottom in the order write stored them.
         rect = new TwipRect(readInt32(sourceFile), readInt32(sourceFile), readInt32(sourceFile), readInt32(sourceFile));
         extra = readInt32(sourceFile);
      }

   }

   public String getReadFileName() {
      return readFileName;
   }
   public String getWriteFileName() {
      return writeFileName;
   }

   // write methods
   public void openWriteFile(String filename) throws Exception {
      writeFileName = filename;
      writeFile = new RandomAccessFile(filename, "rw");
      FileHeader header = new FileHeader();
      header.write(writeFile);
      recordCount = 0;
   }
   public void closeWriteFile() throws Exception {
      FileHeader header = new FileHeader();
      // Rereading the header keeps the magic and dataOffset as written; only recordCount is
      // replaced.
      header.read(writeFile);
      header.recordCount = recordCount;
      // The file pointer is saved and restored around the rewrite at offset 0.
      long p = writeFile.getFilePointer();
      writeFile.seek(0);
      header.write(writeFile);
      writeFile.seek(p);
      writeFile.close();
      writeFile = null;
   }
   public void writeRectRecord(TwipRect rect, boolean isSpecial) throws Exception {
      // create a RectRecord, fill its fields, and write to disk
      int flags = FLAG_DEFAULT;
      // Example: a special rectangle gets flags 1 + 32 = 33, and readRectRecord tests only the 32
      // bit.
      if (isSpecial)
         flags += FLAG_SPECIAL;
      RectRecord rec = new RectRecord();
      rec.rect = rect;
      rec.flags = (short)flags;
      rec.write(writeFile);
      recordCount++;
   }

   // read methods
   public void openReadFile(String filename) throws Exception {
      readFileName = filename;
      readFile = new RandomAccessFile(filename, "r");
      // read FileHeader
      FileHeader header = new FileHeader();
      header.read(readFile);
      // Positions the file at the first record, where readRectRecord starts reading.
      readFile.seek(header.dataOffset);
      recordsToRead = header.recordCount;
   }
   public void closeReadFile() throws Exception {
      if (readFile != null) {
         readFile.close();
         readFile = null;
      }
   }

   public RectRetStruct readRectRecord() throws Exception {
      RectRecord rec = new RectRecord();
      rec.read(readFile);
      return new RectRetStruct(rec.rect, (rec.flags & FLAG_SPECIAL) != 0);
   }

   public void processRecords(ILineAlgorithm algo) {
      RectRetStruct rectRet = null;
      try {
         // Reads sequentially from the current position, so openReadFile must come first. Each
         // record's special flag is passed to setStartsLine on the unit that addUnit returns. Any
         // exception ends the loop, and only its message is printed.
         for (int i = 0; i < recordsToRead; i++) {
            rectRet = readRectRecord();
            algo.addUnit(rectRet.getRect(), true).setStartsLine(rectRet.getFlag());
         }
      } catch(Exception e) {
         System.out.println(e.getMessage());
      }
   }

   public static class RectRetStruct {
      private TwipRect rect;
      private boolean flag;
      public RectRetStruct(TwipRect rect, boolean flag) {
         this.rect = rect;
         this.flag = flag;
      }
      public TwipRect getRect() {
         return rect;
      }
      public boolean getFlag() {
         return flag;
      }
   }

}
