/*
 * Holds one batch's header values and writes or reads them as a single archive record of type 109.
 * The values are a row count, group start, total bytes, flags, post and pre counts, a compressed
 * flag and an optional list of compaction entries. save writes the four ints, then the compaction
 * list with a size prefix, then the two counts and the flag. load reads them in the same order and
 * also accepts records that end before the last three fields. pendingIndex lives only in memory;
 * neither save nor load touches it.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.archive.RecordType;
import com.jalrolor.reports.saveddata.SavedDataResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

class BatchHeader {
   private static final Logger logger;
   /**
    * save passes 2048 or 2049 directly as the second startRecord argument, the same values as
    * these constants. load compares the record size against 2049.
    */
   private static final int UNCOMPRESSED_VERSION = 2048;
   private static final int COMPRESSED_VERSION = 2049;
   private static final int MAX_VERSION = 2049;
   private int rowCount = 0;
   /**
    * Starts at -1 and is never written or read by save and load.
    */
   private int pendingIndex = -1;
   private int groupStart = 0;
   private int totalBytes = 0;
   private int headerFlags = 0;
   /**
    * Null until setCompactInfos or loadCompactInfos fills it; save writes a zero size prefix when
    * it is null or empty.
    */
   private List<CompactInfo> compactInfos;
   private int postCount = 0;
   private int preCount = 0;
   private boolean compressed;

   void setRowCount(int count) {
      this.rowCount = count;
   }

   int getRowCount() {
      return this.rowCount;
   }

   int getPendingIndex() {
      return this.pendingIndex;
   }

   void setPendingIndex(int count) {
      this.pendingIndex = count;
   }

   void setGroupStart(int count) {
      this.groupStart = count;
   }

   int getGroupStart() {
      return this.groupStart;
   }

   int getTotalBytes() {
      return this.totalBytes;
   }

   void setTotalBytes(int count) {
      this.totalBytes = count;
   }

   int getHeaderFlags() {
      return this.headerFlags;
   }

   void setHeaderFlags(int count) {
      this.headerFlags = count;
   }

   /**
    * Returns a read-only view over the held list, or null when no list has been set or loaded, so
    * callers must check for null.
    */
   List<CompactInfo> getCompactInfos() {
      return this.compactInfos != null ? Collections.unmodifiableList(this.compactInfos) : null;
   }

   /**
    * Keeps the caller's list itself, not a copy, so later changes to that list are what save
    * writes.
    */
   void setCompactInfos(List<CompactInfo> compactInfos) {
      this.compactInfos = compactInfos;
   }

   int getPostCount() {
      return this.postCount;
   }

   int getPreCount() {
      return this.preCount;
   }

   void setPostCount(int postCount) {
      this.postCount = postCount;
   }

   void setPreCount(int preCount) {
      this.preCount = preCount;
   }

   boolean isCompressed() {
      return this.compressed;
   }

   void setCompressed(boolean compressed) {
      this.compressed = compressed;
   }

   /**
    * The field order here is the layout load expects: four ints, the size-prefixed compaction
    * list, post count, pre count, then the compressed flag. The compressed flag picks 2049 over
    * 2048 as the second startRecord argument and is also stored at the end of the record.
    */
   void save(ITslvOutputRecordArchive archive) throws SaveLoadException {
      if (!this.isCompressed()) {
         archive.startRecord(109, 2048, 4);
      } else {
         archive.startRecord(109, 2049, 4);
      }

      archive.storeInt32(this.getRowCount());
      archive.storeInt32(this.getGroupStart());
      archive.storeInt32(this.getTotalBytes());
      archive.storeInt32(this.getHeaderFlags());
      this.saveCompactInfos(archive);
      int unusedCount = 0;
      int unusedDouble = 0;
      int unusedString = 0;
      int fieldPostCount = this.getPostCount();
      int fieldPreCount = this.getPreCount();
      boolean fieldCompressed = this.isCompressed();
      archive.storeInt32(fieldPostCount);
      archive.storeInt32(fieldPreCount);
      archive.storeBoolean(fieldCompressed);
      archive.endRecord();
   }

   void load(ITslvInputRecordArchive archive) throws SaveLoadException {
      RecordInfo recordInfo = new RecordInfo();
      RecordType recordType = archive.readRecordType(recordInfo);
      // Nothing is read when the type id is not 109 or the reported size is above 2049, so the
      // exception leaves the current field values in place.
      if (recordInfo.size > 2049 || recordType.typeId != 109) {
         throw new SaveLoadException(SavedDataResources.getFactory(), "InvalidRecordFound");
      } else {
         this.rowCount = archive.loadInt32();
         this.groupStart = archive.loadInt32();
         this.totalBytes = archive.loadInt32();
         this.headerFlags = archive.loadInt32();
         this.loadCompactInfos(archive);
         // older records end before the trailing fields
         if (archive.getNBytesLeftInRecord() > 0) {
            // When the record stops before these fields, postCount, preCount and compressed keep
            // the values they had, which are 0, 0 and false on a new instance.
            this.postCount = archive.loadInt32();
            this.preCount = archive.loadInt32();
            this.compressed = archive.loadBoolean();
         }

         archive.endRecord();
      }
   }

   private void saveCompactInfos(ITslvOutputRecordArchive archive) throws SaveLoadException {
      int nInfos = 0;
      if (this.compactInfos != null) {
         nInfos = this.compactInfos.size();
      }

      // The prefix is the entry count times ARCHIVE_SIZE, not the count itself: three entries
      // store 9, and loadCompactInfos divides by 3 to get 3 back.
      archive.storeUInt16(nInfos * BatchHeader.CompactInfo.ARCHIVE_SIZE);
      if (nInfos > 0) {
         for(int i = 0; i < nInfos; ++i) {
            CompactInfo ci = this.compactInfos.get(i);
            ci.writeTo(archive);
         }
      }

   }

   private void loadCompactInfos(ITslvInputRecordArchive archive) throws SaveLoadException {
      int numCompactItems = 0;
      // With a zero prefix no list is built, and any existing compactInfos stays as it was.
      int dataSize = archive.loadUInt16();
      if (dataSize > 0) {
         // Integer division: a prefix of 12 gives 4 entries, and readFrom reads each one as three
         // int32 values.
         numCompactItems = dataSize / BatchHeader.CompactInfo.ARCHIVE_SIZE;
         if (logger.isInfoEnabled()) {
            logger.info("loading compact info " + numCompactItems);
         }

         this.compactInfos = new ArrayList<>(numCompactItems);
         int i = 0;

         while(true) {
            if (i >= numCompactItems) {
               break;
            }

            CompactInfo ci = CompactInfo.readFrom(archive);
            this.compactInfos.add(ci);
            if (logger.isInfoEnabled()) {
               logger.info("compact info: " + ci.toString());
            }

            ++i;
         }
      }

   }

   static {
      logger = Logger.getLogger("com.jalrolor.reports.saveddata.saveddata90");
   }

   /**
    * An immutable triple of two offsets and a byte count describing one compaction move. writeTo
    * and readFrom must keep the three values in the same order.
    */
   public static class CompactInfo {
      // number of values archived per entry
      private static int ARCHIVE_SIZE = 3;
      private final int preCompactOffset;
      private final int nBytesToMove;
      private final int postCompactOffset;

      CompactInfo(int preCompactOffset, int nBytesToMove, int postCompactOffset) {
         this.preCompactOffset = preCompactOffset;
         this.nBytesToMove = nBytesToMove;
         this.postCompactOffset = postCompactOffset;
      }

      private void writeTo(ITslvOutputRecordArchive archive) throws SaveLoadException {
         archive.storeInt32(this.preCompactOffset);
         archive.storeInt32(this.nBytesToMove);
         archive.storeInt32(this.postCompactOffset);
      }

      private static CompactInfo readFrom(ITslvInputRecordArchive archive) throws SaveLoadException {
         int preCompactOffset = archive.loadInt32();
         int nBytesToMove = archive.loadInt32();
         int postCompactOffset = archive.loadInt32();
         return new CompactInfo(preCompactOffset, nBytesToMove, postCompactOffset);
      }

      int getPreCompactOffset() {
         return this.preCompactOffset;
      }

      int getNBytesToMove() {
         return this.nBytesToMove;
      }

      int getPostCompactOffset() {
         return this.postCompactOffset;
      }

      /**
       * Builds the text of the info-level log line written for each loaded entry.
       */
      @Override
      public String toString() {
         StringBuilder strBuilder = new StringBuilder();
         strBuilder.append("preCompactOffset ");
         strBuilder.append(this.preCompactOffset);
         strBuilder.append(", nBytesToMove ");
         strBuilder.append(this.nBytesToMove);
         strBuilder.append(", postCompactOffset ");
         strBuilder.append(this.postCompactOffset);
         return strBuilder.toString();
      }
   }
}
