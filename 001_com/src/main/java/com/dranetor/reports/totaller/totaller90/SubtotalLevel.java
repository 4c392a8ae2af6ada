/*
 * Keeps the groups of one subtotal level as fixed-size binary records and finds which group holds
 * a given print-time record. Groups arrive either through build and addNode, from another
 * totaller's node tree, or through addProvider, from record providers. Each group becomes a
 * 16-byte entry in the record index, a merged group also adds its pieces to the range index, and a
 * level with a hierarchy adds a 6-byte entry to the summary cache. store appends these three
 * tables to the shared storage and records their offsets, save writes the 56-byte header holding
 * those offsets, and load then loadHierarchy read them back in the same order. Lookups return
 * reused holder objects, so a result is only valid until the next read of the same table.
 */
package com.dranetor.reports.totaller.totaller90;

import com.torvevia.performancemonitoring.EngineOptimization;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.IGroupOptions;
import com.torvevia.reports.dpom.recordprovider.IRecordProvider;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.filemanagement.DataRandomAccessStorage;
import com.dranetor.reports.common.filemanagement.RawData;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.totaller.IFetchGroupName;
import com.dranetor.reports.totaller.ITotaller;
import com.dranetor.reports.totaller.ITotallerNode;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.summaries.SummaryManager;
import com.dranetor.reports.totaller.summaries.TemporarySummaryField;
import com.dranetor.reports.totaller.totallerinfo.GroupSubtotalInfo;
import com.dranetor.reports.totaller.totallerinfo.SubtotalInfo;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

class SubtotalLevel {
   private TotallerContext totaller = null;
   private int levelIndex = 0;
   private boolean isLast = false;
   private SubtotalInfo subtotalInfo = null;
   /**
    * One entry per group, in the order groups were added, read back by getRange as record number,
    * print-time record, record count and range end at byte offsets 0, 4, 8 and 12.
    */
   private SubtotalLevel.HierarchyIndex recordIndex = new SubtotalLevel.HierarchyIndex();
   /**
    * Filled only by merged groups, with one entry per piece; the group's own entry in recordIndex
    * points at its first and last piece index here.
    */
   private SubtotalLevel.HierarchyIndex rangeIndex = new SubtotalLevel.HierarchyIndex();
   /**
    * Offsets are relative to the totaller's base offset; -1 marks a table that was never stored,
    * which loadHierarchy uses to skip it.
    */
   private long dataOffset = -1L;
   private long rangeOffset = -1L;
   private long summaryOffset = -1L;
   /**
    * Six ints and four longs make up the header that save writes and load reads: 24 + 32 = 56
    * bytes.
    */
   private static final int HEADER_SIZE = 56;
   /**
    * Record sizes in bytes for recordIndex and rangeIndex; 16 matches the buffer
    * HierarchyIndex.readRange fills, and load replaces both with the stored values.
    */
   private int blockSize = 16;
   private int blockCount = 16;
   private SubtotalLevel.RangeCache summaryCache = new SubtotalLevel.RangeCache();
   /**
    * Matches LevelEntry.SIZE, the bytes per hierarchy entry.
    */
   private int stride = 6;
   /**
    * One object is reused for every group added, and each record is copied into bytes as soon as
    * it is set.
    */
   RangeBlock rangeBuilder = null;
   /**
    * Built from the first provider seen and reused for later providers until clear drops it.
    */
   private IRecordProvider.ISummaryFetchInfo summaryFetchInfo;
   private static final Logger LOGGER = Logger.getLogger("com.dranetor.reports.reportloading.saveddata");

   SubtotalLevel(int levelIndex) {
      this.levelIndex = levelIndex;
   }

   /**
    * Copies offsets and indexes but not rangeBuilder or summaryFetchInfo; the summary cache object
    * is shared with other, while both hierarchy indexes get their own copies.
    */
   SubtotalLevel(SubtotalLevel other, TotallerContext totaller) {
      this(other.levelIndex);
      this.copyFrom(other, totaller, false);
   }

   /**
    * Must run before any lookup, since record sizes and the level's subtotal info are set here;
    * level 0 is the grand total and is given a record count of 1.
    */
   void init(TotallerContext totaller) {
      assert totaller != null;
      this.totaller = totaller;
      this.recordIndex.setRecordSize(this.blockSize);
      this.rangeIndex.setRecordSize(this.blockCount);
      this.summaryCache.setRecordSize(this.stride);
      this.subtotalInfo = totaller.getTotallerInfo().getGroupSubtotalInfo(this.levelIndex);
      if(0 == this.levelIndex) {
         this.subtotalInfo = totaller.getTotallerInfo().getGrandTotalInfo();
         this.recordIndex.setRecordCount(1);
      } else {
         this.subtotalInfo = totaller.getTotallerInfo().getGroupSubtotalInfo(this.levelIndex);
      }

      // The deepest level is the one whose index is levelCount - 1.
      this.isLast = this.getLevelIndex() == totaller.getTotallerInfo().getLevelCount() - 1;
   }

   /**
    * Only the shallow form is supported; asking for a deep copy throws
    * UnsupportedOperationException.
    */
   private void copyFrom(SubtotalLevel other, TotallerContext totaller, boolean deepCopy) {
      if(deepCopy) {
         throw new UnsupportedOperationException();
      } else {
         this.totaller = totaller;
         this.isLast = other.isLast;
         this.dataOffset = other.dataOffset;
         this.rangeOffset = other.rangeOffset;
         this.summaryOffset = other.summaryOffset;
         this.blockSize = other.blockSize;
         this.blockCount = other.blockCount;
         this.summaryCache = other.summaryCache;
         this.stride = other.stride;
         if(0 == this.levelIndex) {
            this.subtotalInfo = totaller.getTotallerInfo().getGrandTotalInfo();
         } else {
            this.subtotalInfo = totaller.getTotallerInfo().getGroupSubtotalInfo(this.levelIndex);
         }

         // New indexes give each copy its own cached RangeBlock and recent-span slots.
         this.recordIndex = new SubtotalLevel.HierarchyIndex(other.recordIndex);
         this.rangeIndex = new SubtotalLevel.HierarchyIndex(other.rangeIndex);
      }
   }

   int getLevelIndex() {
      return this.levelIndex;
   }

   SubtotalInfo getSubtotalInfo() {
      return this.subtotalInfo;
   }

   TotallerInfo getTotallerInfo() {
      return this.subtotalInfo.getTotallerInfo();
   }

   TotallerContext getTotaller() {
      return this.totaller;
   }

   /**
    * Returns null when the level has no hierarchy entries; otherwise the returned object is
    * overwritten by the next call.
    */
   SubtotalLevel.RangeEntry getRange(int index) {
      return 0 == this.summaryCache.size()?null:this.summaryCache.readRangeEntry(index);
   }

   SummaryManager getSummaryManager() {
      return this.getTotaller().getSummaryManager();
   }

   int getRecordCount() {
      return this.recordIndex.size();
   }

   RangeBlock getRecordEntry(int index) {
      return this.recordIndex.getRange(index);
   }

   int getRangeCount() {
      return this.rangeIndex.size();
   }

   RangeBlock getRangeEntry(int index) {
      return this.rangeIndex.getRange(index);
   }

   boolean isLast() {
      return this.isLast;
   }

   /**
    * Finds the group whose print-time span contains recordNumber.
    */
   RangeBlock getRecordBlock(int recordNumber) {
      return this.recordIndex.getRangeBlock(recordNumber);
   }

   /**
    * Linear scan over every group, comparing its group value with the level's comparator. A null
    * value matches only a group whose value is also null. A TotallerException is printed and ends
    * the scan, giving null. The result is the record index's shared RangeBlock, so any later read
    * of this level's records overwrites it.
    */
   RangeBlock findByValue(CrystalValue value) {
      Comparator comparator = this.totaller.getTotallerInfo().getGroupValueComparator();
      RangeBlock found = null;
      int count = this.getRecordCount();

      for(int index = 0; index < count; ++index) {
         try {
            FormulaValue groupValue = this.getFormulaValue(index);
            if((value != null || groupValue != null) && (value == null || value.compareTo(groupValue, comparator) != 0)) {
               continue;
            }

            found = this.getRecordEntry(index);
            break;
         } catch (TotallerException e) {
            e.printStackTrace();
            break;
         }
      }

      return found;
   }

   RangeBlock getRangeBlock(int recordNumber, int rangeStart, int rangeEnd) {
      return this.rangeIndex.getRangeBlockBetween(recordNumber, rangeStart, rangeEnd);
   }

   /**
    * For a merged group the entry's record number and range end hold its first and last piece
    * index in rangeIndex, so the search is limited to that group's pieces.
    */
   RangeBlock lookupAt(RangeBlock block, int recordNumber) {
      CrystalAssert.ASSERT(block.isMerged());
      return this.getRangeBlock(recordNumber, block.getRecordNumber(), block.getRangeEnd());
   }

   /**
    * Returns the index of the group that holds print-time record recordNumber, or 0 when none
    * does.
    */
   int getRecordStart(int recordNumber) {
      return this.recordIndex.findRange(recordNumber);
   }

   /**
    * Maps a group value to its group index through that group's first print-time record, or -1
    * when no group matches.
    */
   int indexOfValue(CrystalValue value) {
      RangeBlock block = this.findByValue(value);
      return block != null?this.getRecordStart(block.getPrintTimeRecord()):-1;
   }

   /**
    * Returns the int at byte 4 of the entry, the field getRange exposes as the print-time record.
    */
   int getRecordCountAt(int index) {
      return this.recordIndex.getRecordCount(index);
   }

   /**
    * Returns the int at byte 8, the field getRange exposes as the record count; an index past the
    * end gives 0.
    */
   int getRecordIndex(int index) {
      return this.recordIndex.getRecordStart(index);
   }

   /**
    * Counts how many groups the print-time records firstRecord to firstRecord + recordCount - 1
    * touch. With groups covering records 0-4, 5-9 and 10-14, countRecords(3, 8) spans records 3 to
    * 10, group indexes 0 to 2, and gives 3.
    */
   int countRecords(int firstRecord, int recordCount) {
      if(recordCount == 0) {
         return 0;
      } else {
         int firstIndex = this.getRecordStart(firstRecord);
         int lastIndex = this.getRecordStart(firstRecord + recordCount - 1);
         return lastIndex - firstIndex + 1;
      }
   }

   /**
    * Tells the sink how a run of records sits in its group; both ends must lie in the one group
    * that holds lastRecord. The group begins only if firstRecord is its first record and ends only
    * if lastRecord is its last. For a group spanning records 10 to 14, a call with 10..12 only
    * begins it and a later call with 13..14 only ends it.
    */
   void addRecordRange(int firstRecord, int lastRecord, RecordSink sink) throws TotallerException {
      int index = this.getRecordStart(lastRecord);
      RangeBlock block = this.getRecordEntry(index);
      if(block == null) {
         throw new TotallerException("JRC00002124", "", TotallerResources.getFactory(), "Invalid record number");
      } else {
         int count = block.getRecordCount();
         int start = block.getPrintTimeRecord();
         CrystalAssert.ASSERT(firstRecord >= start && firstRecord <= start + count - 1);
         CrystalAssert.ASSERT(lastRecord >= start && lastRecord <= start + count - 1);
         if(firstRecord == start) {
            sink.beginGroup(this.getLevelIndex());
         }

         if(lastRecord == start + count - 1) {
            sink.endGroup(this.getLevelIndex());
         }

         // The hierarchy entry's getRangeStart holds the level number read from the summary cache.
         SubtotalLevel.RangeEntry entry = this.getRange(index);
         if(entry != null) {
            sink.setHierarchyLevel(this.getLevelIndex(), entry.getRangeStart());
         }

         // The others flag is set one level up, at levelIndex - 1.
         if(block.isOthersGroup()) {
            sink.setOthersGroup(this.getLevelIndex() - 1, true);
         }

      }
   }

   /**
    * Level 0 is the grand total and has no group value, so null comes back without calling
    * fetchValue.
    */
   FormulaValue getFormulaValue(int index) throws TotallerException {
      return 0 == this.getLevelIndex()?null:this.fetchValue(index, true);
   }

   FormulaValue getFormulaValueAt(int index) throws TotallerException {
      return 0 == this.getLevelIndex()?null:this.fetchValue(index, false);
   }

   /**
    * Picks the record the group name is evaluated against: the group's stored record number, or,
    * for a merged group, the record number of the piece holding its first print-time record. When
    * the totaller has merged groups, the first leaf under this level's tree node is used instead.
    * groupValue selects the raw value over the display value.
    */
   private FormulaValue fetchValue(int index, boolean groupValue) throws TotallerException {
      if(0 == this.levelIndex) {
         throw new IllegalStateException();
      } else {
         IFetchGroupName nameFetcher = this.getTotaller().getGroupNameFetcher();
         RangeBlock entry = this.getRecordEntry(index);
         IGroupOptions options = ((GroupSubtotalInfo)entry.getSubtotalInfo()).getGroupOptions();
         // Read from the group entry before block may be replaced by a piece from the range index.
         boolean othersGroup = entry.isOthersGroup();
         RangeBlock block = entry;
         if(entry.isMerged()) {
            block = this.lookupAt(entry, entry.getPrintTimeRecord());
         }

         int recordNumber;
         if(this.getTotallerInfo().hasMergedGroups()) {
            recordNumber = countNodeRecords(this.totaller.getNode(this.levelIndex, block.getPrintTimeRecord()));
         } else {
            recordNumber = block.getRecordNumber();
         }

         return groupValue?nameFetcher.getGroupValue(recordNumber, options, othersGroup):nameFetcher.getGroupDisplayValue(recordNumber, options, othersGroup);
      }
   }

   // Follows the first child down to a leaf node.
   private static int countNodeRecords(ITotallerNode node) throws TotallerException {
      return node.hasChildren()?countNodeRecords(node.getChild(0)):node.getSortOrderRecordNumber();
   }

   /**
    * Reads the header fields in the order save writes them. A header shorter than 56 bytes is
    * rejected, and bytes past 56 are skipped so the stream ends at the header's end. The summary
    * data offset is stored relative to the base offset and is made absolute before it reaches the
    * summary manager.
    */
   void load(DataInputStream stream) throws IOException, TotallerException {
      int headerSize = stream.readInt();
      if(headerSize < 56) {
         throw new TotallerException("JRC00003602", "", TotallerResources.getFactory(), "FailedToLoadSubtotallerLevelHeaderBlock_WrongSchema");
      } else {
         this.blockSize = stream.readInt();
         this.blockCount = stream.readInt();
         int recordCount = stream.readInt();
         this.dataOffset = stream.readLong();
         int rangeCount = stream.readInt();
         this.rangeOffset = stream.readLong();
         long summaryDataOffset = stream.readLong();
         int summaryRecordCount = stream.readInt();
         this.writeSummaries(this.levelIndex, summaryDataOffset + this.getTotaller().getBaseOffset());
         this.getSummaryManager().setSummaryRecordCount(this.levelIndex, summaryRecordCount);
         this.summaryOffset = stream.readLong();
         // Stored record sizes replace the defaults set in init.
         this.recordIndex.setRecordSize(this.blockSize);
         this.rangeIndex.setRecordSize(this.blockCount);
         this.summaryCache.setRecordSize(this.stride);
         this.recordIndex.setRecordCount(recordCount);
         this.rangeIndex.setRecordCount(rangeCount);
         // When hierarchy data was stored, each group has one hierarchy entry, so the summary
         // cache size equals the record count.
         if(-1L != this.summaryOffset) {
            this.summaryCache.setRecordCount(recordCount);
         }
         stream.skipBytes(headerSize - 56);
      }
   }

   /**
    * Writes the 56-byte header through the storage. The three table offsets come from the last
    * store or load, so store must run first for a new level. The summary offset is written
    * relative to the base offset, undoing the addition made in load.
    */
   void save() throws IOException {
      ByteBuffer buffer = ByteBuffer.allocate(56);
      buffer.putInt(56);
      buffer.putInt(this.blockSize);
      buffer.putInt(this.blockCount);
      buffer.putInt(this.recordIndex.size());
      buffer.putLong(this.dataOffset);
      buffer.putInt(this.rangeIndex.size());
      buffer.putLong(this.rangeOffset);
      buffer.putLong(this.getDataOffset(this.levelIndex) - this.getTotaller().getBaseOffset());
      buffer.putInt(this.getSummaryManager().getSummaryRecordCount(this.levelIndex));
      buffer.putLong(this.summaryOffset);
      this.totaller.getStorage().write(buffer.array(), 0, 56);
   }

   /**
    * Absolute summary data offset the summary manager holds for that level.
    */
   long getDataOffset(int level) {
      return this.getSummaryManager().getSummaryOffset(level);
   }

   /**
    * Passes the absolute offset to the summary manager, keyed by the level's subtotal info.
    */
   void writeSummaries(int level, long offset) {
      SubtotalInfo info = this.getTotallerInfo().getSubtotalInfo(level);
      this.getSummaryManager().setSummaryOffset(info, offset);
   }

   /**
    * Reads the tables in the order store writes them, and skips any whose offset is -1 because
    * store did not write it. load must run first so these offsets come from the header.
    */
   void loadHierarchy(DataInputStream stream) throws IOException, TotallerException {
      this.recordIndex.readFrom(stream);
      if(-1L != this.rangeOffset) {
         this.rangeIndex.readFrom(stream);
      }

      if(-1L != this.summaryOffset) {
         this.summaryCache.readFrom(stream);
      }

   }

   /**
    * A path of levelIndex zeros selects the first node at this depth. Its siblings are then walked
    * to add every group at the level. The built indexes are kept once the walk is done.
    */
   void build(ITotaller sourceTotaller) throws IOException, TotallerException {
      int[] path = new int[this.levelIndex];
      ITotallerNode node = sourceTotaller.getNode(new GroupPath(path));
      // addProvider keeps this builder, since it only creates one when none exists.
      this.rangeBuilder = new RangeBlock(0, 0, 0, 0, (SubtotalInfo)null);

      while(node != null) {
         this.addNode(node);
         node = node.getNextSibling();
      }

   }

   /**
    * Releases the three tables and drops the cached fetch info, so the next provider builds a new
    * one.
    */
   void clear() {
      this.recordIndex.release();
      this.rangeIndex.release();
      this.summaryCache.release();
      this.summaryFetchInfo = null;
   }

   /**
    * Appends each table at the current end of storage and records its start relative to the base
    * offset. Empty range and hierarchy tables are not written and keep their previous offset, -1
    * on a fresh level, which is how loadHierarchy knows to skip them.
    */
   void store() throws IOException, TotallerException {
      DataRandomAccessStorage storage = this.totaller.getStorage();
      long baseOffset = this.getTotaller().getBaseOffset();
      this.dataOffset = storage.length() - baseOffset;
      this.recordIndex.writeTo(storage);
      if(0 != this.rangeIndex.size()) {
         this.rangeOffset = storage.length() - baseOffset;
         this.rangeIndex.writeTo(storage);
      }

      if(0 != this.summaryCache.size()) {
         this.summaryOffset = storage.length() - baseOffset;
         this.summaryCache.writeTo(storage);
      }

   }

   /**
    * Appends one group from a GroupLevelInfo node. A merged group first appends one rangeIndex
    * entry per piece, numbering print-time records on from the group's first; its own entry then
    * stores its first and last piece index. With 4 pieces already stored and a group of pieces of
    * 2, 5 and 1 records starting at print-time record 10, the pieces get 10, 12 and 17, and the
    * group entry holds 4 and 6.
    */
   void addNode(ITotallerNode node) throws TotallerException {
      CrystalAssert.ASSERT(node instanceof GroupLevelInfo);
      GroupLevelInfo groupNode = (GroupLevelInfo)node;
      int printTimeRecord;
      int rangeStart;
      if(groupNode.isMerged()) {
         int rangeCount = groupNode.getRangeCount();
         rangeStart = this.rangeIndex.size();
         int rangeEnd = rangeStart + rangeCount - 1;
         printTimeRecord = groupNode.getPrintTimeRecordNumber(false);

         for(int range = 0; range < rangeCount; ++range) {
            int firstRecord = groupNode.getRangeFirstRecord(range);
            int recordCount = groupNode.getRangeRecordCount(range);
            this.rangeBuilder.set(firstRecord, printTimeRecord, recordCount, groupNode.getRangeEnd());
            this.rangeIndex.readRange(this.rangeBuilder);
            printTimeRecord += recordCount;
         }

         this.rangeBuilder.set(rangeStart, node.getPrintTimeRecordNumber(false), node.getRecordCount(), rangeEnd);
         this.rangeBuilder.setMerged(true);
         if(node.isOthersGroup()) {
            this.rangeBuilder.setOthersGroup(true);
         }
      } else {
         // A plain group stores its sort-order record number directly.
         this.rangeBuilder.set(groupNode.getSortOrderRecordNumber(), node.getPrintTimeRecordNumber(false), node.getRecordCount(), groupNode.getRangeEnd());
      }

      // readRange copies the builder into a new 16-byte record, so the builder can be refilled for
      // the next group.
      this.recordIndex.readRange(this.rangeBuilder);
      // Hierarchy entries are added in the same order as group entries, so entry i of the summary
      // cache belongs to group i.
      if(this.subtotalInfo.hasHierarchy()) {
         LevelEntry levelEntry;
         try {
            levelEntry = new LevelEntry(node.getHierarchyInfo().getLevel(), node.getHierarchyInfo().getChildCount());
         } catch (CrystalException e) {
            throw new TotallerException("JRC00003603", "", e);
         }

         this.summaryCache.writeLevelEntry(levelEntry);
      }

   }

   /**
    * Appends one group from a record provider, using the same layout as addNode. A complete
    * provider yields a merged group whose pieces come from getGroupIndex and getSortKey, with
    * print-time records numbered on from getFirstRecord; otherwise getLastRecord is stored as the
    * record number. getLevel fills the record-count slot, as the debug output labels it.
    */
   void addProvider(IRecordProvider.ITotallerNodeProvider provider) throws TotallerException {
      if(null == this.rangeBuilder) {
         this.rangeBuilder = new RangeBlock(0, 0, 0, 0, this.subtotalInfo);
      }

      int rangeCount;
      int printTimeRecord;
      if(provider.isComplete()) {
         this.rangeBuilder.set(0, provider.getFirstRecord(), provider.getLevel(), 0);
         this.rangeBuilder.setMerged(true);
         if(provider.isEmpty()) {
            this.rangeBuilder.setOthersGroup(true);
         }

         if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("GroupLevel: " + provider.getTotalCount() + ", MergedGroup: true" + ", OthersGroup: " + provider.isEmpty() + ", PrintTimeRecordN: " + provider.getFirstRecord() + ", NRecords: " + provider.getLevel());
         }
      } else {
         this.rangeBuilder.set(provider.getLastRecord(), provider.getFirstRecord(), provider.getLevel(), 0);
         if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("GroupLevel: " + provider.getTotalCount() + ", MergedGroup: false" + ", SortOrderRecordN: " + provider.getLastRecord() + ", PrintTimeRecordN: " + provider.getFirstRecord() + ", NRecords: " + provider.getLevel());
         }
      }

      // Summaries are attached while the builder still describes the whole group, before the piece
      // loop below overwrites its fields.
      this.fillSummaries(this.rangeBuilder, provider);
      if(this.rangeBuilder.isMerged()) {
         rangeCount = provider.getGroupCount();
         printTimeRecord = provider.getFirstRecord();
         int rangeStart = this.rangeIndex.size();
         int rangeEnd = rangeStart + rangeCount - 1;
         // Pieces carry the builder's current range end, which is 0 after the complete-provider
         // set above.
         int builderRangeEnd = this.rangeBuilder.getRangeEnd();
         if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("NRanges: " + rangeCount + ", BasePrintTimeRecordN: " + printTimeRecord + ", RangeStart: " + rangeStart);
         }

         for(int range = 0; range < rangeCount; ++range) {
            int firstRecord = provider.getGroupIndex(range);
            int recordCount = provider.getSortKey(range);
            this.rangeBuilder.set(firstRecord, printTimeRecord, recordCount, builderRangeEnd);
            this.rangeIndex.readRange(this.rangeBuilder);
            printTimeRecord += recordCount;
            if(LOGGER.isDebugEnabled()) {
               LOGGER.debug("Range " + range + ", firstRecordN: " + firstRecord + ", nRecords: " + recordCount);
            }
         }

         // Refills the builder as the group's own entry: first and last piece index, the group's
         // first print-time record and its record count.
         this.rangeBuilder.set(rangeStart, provider.getFirstRecord(), provider.getLevel(), rangeEnd);
         this.rangeBuilder.setMerged(true);
         if(provider.isEmpty()) {
            this.rangeBuilder.setOthersGroup(true);
         }
      }

      this.recordIndex.readRange(this.rangeBuilder);
      if(this.subtotalInfo.hasHierarchy()) {
         // getDepth is stored as the hierarchy level and getOffset as the count, as the debug line
         // labels them.
         LevelEntry levelEntry = new LevelEntry(provider.getDepth(), provider.getOffset());
         this.summaryCache.writeLevelEntry(levelEntry);
         if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("HierarchyLevel: " + provider.getDepth() + ", NChildrenInHierarchy: " + provider.getOffset());
         }
      }

   }

   /**
    * A level with no summaries still hands an empty map to the summary manager, so every block
    * gets its values set.
    */
   private void fillSummaries(RangeBlock block, IRecordProvider.ITotallerNodeProvider provider) throws TotallerException {
      Map summaries;
      if(0 == this.subtotalInfo.getSummaryCount()) {
         summaries = Collections.emptyMap();
         this.getSummaryManager().setValues(block, summaries);
      } else {
         IRecordProvider.ISummaryFetchInfo fetchInfo = this.getSummaryFetchInfo(provider);
         summaries = provider.fetchSummaries(fetchInfo);
         if(LOGGER.isDebugEnabled()) {
            for(IAdvancedSummaryField field : fetchInfo.getSummaryFields()) {
               CrystalValue value = (CrystalValue)summaries.get(field);
               LOGGER.debug("Summary Field: " + field.getFormulaForm() + ", Value:" + (value != null?value.toString():"<null>"));
            }
         }

         this.getSummaryManager().setValues(block, summaries);
      }

   }

   /**
    * Temporary summary fields are left out of the fetch request.
    */
   private IRecordProvider.ISummaryFetchInfo getSummaryFetchInfo(IRecordProvider.ITotallerNodeProvider provider) {
      if(null == this.summaryFetchInfo) {
         List fields = new ArrayList();

         for(int index = 0; index < this.subtotalInfo.getSummaryCount(); ++index) {
            IAdvancedSummaryField field = this.subtotalInfo.getSummary(index).getField();
            if(!(field instanceof TemporarySummaryField)) {
               fields.add(field);
            }
         }

         this.summaryFetchInfo = provider.createFetchInfo(fields);
      }

      return this.summaryFetchInfo;
   }

   /**
    * Holds one 6-byte entry per group: an unsigned 16-bit level at byte 0 and a signed 32-bit
    * count at byte 2. Parent and descendant counts are derived lazily from the level sequence and
    * dropped whenever an entry is written.
    */
   static class RangeCache extends ByteBlockStore {
      private LevelEntry levelInfo = null;
      private SubtotalLevel.RangeEntry rangeEntry = null;
      private ArrayList<SubtotalLevel.RangeNode> nodes = null;
      private boolean initialized = false;

      /**
       * Sets list[index], padding with nulls first when index is past the end; for a list of size
       * 1 and index 3, two nulls are added and the value lands at index 3.
       */
      private static void setListValue(ArrayList<Integer> list, int index, Integer value) {
         int size = list.size();
         if(index < size) {
            list.set(index, value);
         } else {
            list.ensureCapacity(index + 1);

            for(int pad = 0; pad < index - size; ++pad) {
               list.add((Integer)null);
            }

            list.add(value);
         }

      }

      // Derives each entry's parent and child count from the stored hierarchy levels.
      void ensureInitialized() {
         if(!this.initialized) {
            int count = this.size();
            if(count <= 0) {
               this.initialized = true;
            } else {
               this.nodes = new ArrayList();
               this.nodes.ensureCapacity(count);

               for(int index = 0; index < count; ++index) {
                  this.nodes.add(new SubtotalLevel.RangeNode());
               }

               // Entries form a preorder walk: each level may be at most one deeper than the one
               // before, and the first entry must be at level 0. parentStack[d] holds the parent
               // index for depth d, with -1 at the top.
               int depth = 0;
               ArrayList parentStack = new ArrayList();
               setListValue(parentStack, depth, new Integer(-1));
               int parent = -1;

               // One extra pass past the end uses delta = -depth to unwind the stack, so counts
               // still held by open parents are passed up.
               for(int entryIndex = 0; entryIndex < count + 1; ++entryIndex) {
                  LevelEntry entry = null;
                  int delta;
                  if(entryIndex < count) {
                     entry = this.readLevelEntry(entryIndex);
                     delta = entry.getLevel() - depth;
                  } else {
                     delta = -depth;
                  }

                  // Going one level deeper makes the previous entry the parent.
                  if(delta > 0) {
                     CrystalAssert.ASSERT(delta == 1 && entryIndex >= 1);
                     parent = entryIndex - 1;
                     depth += delta;
                     setListValue(parentStack, depth, new Integer(parent));
                  } else if(delta < 0) {
                     for(int step = 0; step > delta; --step) {
                        SubtotalLevel.RangeNode child = (SubtotalLevel.RangeNode)this.nodes.get(parent);
                        --depth;
                        parent = ((Integer)parentStack.get(depth)).intValue();
                        if(parent >= 0) {
                           SubtotalLevel.RangeNode parentNode = (SubtotalLevel.RangeNode)this.nodes.get(parent);
                           parentNode.setChildCount(parentNode.getChildCount() + child.getChildCount());
                        }
                     }
                  }

                  // Each entry adds one to its parent's count.
                  if(parent >= 0) {
                     SubtotalLevel.RangeNode parentNode = (SubtotalLevel.RangeNode)this.nodes.get(parent);
                     parentNode.setChildCount(parentNode.getChildCount() + 1);
                  }

                  if(null != entry) {
                     ((SubtotalLevel.RangeNode)this.nodes.get(entryIndex)).setParent(parent);
                  }
               }

               this.initialized = true;
            }
         }
      }

      /**
       * Returns one shared LevelEntry that the next read overwrites.
       */
      private LevelEntry readLevelEntry(int index) {
         byte[] data = this.getRecord(index);
         int level = RawData.Int16uFromData(data, 0);
         int count = RawData.Int32sFromData(data, 2);
         if(null == this.levelInfo) {
            this.levelInfo = new LevelEntry(level, count);
         } else {
            this.levelInfo.setLevel(level);
            this.levelInfo.setCount(count);
         }

         return this.levelInfo;
      }

      /**
       * The returned RangeEntry is shared and overwritten by the next call; its getRangeStart
       * holds the level, getRangeCount the stored count, getRecordStart the parent index (-1 at
       * the top) and getFlags the descendant count.
       */
      SubtotalLevel.RangeEntry readRangeEntry(int index) {
         if(!this.initialized) {
            this.ensureInitialized();
         }

         byte[] data = this.getRecord(index);
         int level = RawData.Int16uFromData(data, 0);
         int count = RawData.Int32sFromData(data, 2);
         SubtotalLevel.RangeNode node = (SubtotalLevel.RangeNode)this.nodes.get(index);
         if(null == this.rangeEntry) {
            this.rangeEntry = new SubtotalLevel.RangeEntry(level, count, node.getParent(), node.getChildCount());
         } else {
            this.rangeEntry.set(level, count, node.getParent(), node.getChildCount());
         }

         return this.rangeEntry;
      }

      /**
       * Writing clears the initialized flag so the next readRangeEntry rebuilds the parent data.
       */
      void writeLevelEntry(LevelEntry entry) throws TotallerException {
         this.addRecord(entry.toBytes());
         this.initialized = false;
      }
   }

   /**
    * Stores 16-byte records and finds the one holding a print-time record, keeping a three-slot
    * ring of recently found spans so lookups that move forward through the records skip the binary
    * search.
    */
   private class HierarchyIndex extends ByteBlockStore {
      /**
       * Holder returned by getRange; every call refills it.
       */
      private RangeBlock cachedRange = null;
      private int nextSlot = 0;
      private CachedRange[] recentRanges = new CachedRange[3];

      HierarchyIndex() {
      }

      /**
       * cachedRange is cleared so the copy never hands out the same RangeBlock as the original.
       */
      HierarchyIndex(SubtotalLevel.HierarchyIndex other) {
         super(other);
         this.cachedRange = null;
      }

      RangeBlock getRange(int index) {
         byte[] data = this.getRecord(index);
         int recordNumber = RawData.Int32sFromData(data, 0);
         int printTimeRecord = RawData.Int32sFromData(data, 4);
         int recordCount = RawData.Int32sFromData(data, 8);
         int rangeEnd = RawData.Int32sFromData(data, 12);
         if(this.cachedRange == null) {
            this.cachedRange = new RangeBlock(recordNumber, printTimeRecord, recordCount, rangeEnd, SubtotalLevel.this.subtotalInfo);
         } else {
            this.cachedRange.setRecordNumber(recordNumber);
            this.cachedRange.setPrintTimeRecord(printTimeRecord);
            this.cachedRange.setRecordCount(recordCount);
            this.cachedRange.setRangeEnd(rangeEnd);
         }

         return this.cachedRange;
      }

      int getRecordCount(int index) {
         byte[] data = this.getRecord(index);
         return RawData.Int32sFromData(data, 4);
      }

      int getRecordStart(int index) {
         if(index >= this.size()) {
            return 0;
         } else {
            byte[] data = this.getRecord(index);
            return RawData.Int32sFromData(data, 8);
         }
      }

      /**
       * Appends the block's 16-byte form as a new record.
       */
      void readRange(RangeBlock block) throws TotallerException {
         byte[] data = new byte[16];
         block.writeTo(data);
         this.addRecord(data);
      }

      /**
       * Searches every record; returns 0 when none holds recordNumber.
       */
      int findRange(int recordNumber) {
         return this.searchRange(recordNumber, 0, this.size());
      }

      // Checks the recently found ranges first, then falls back to a binary search.
      private int searchRange(int recordNumber, int low, int high) {
         WorkerProgress progress = SubtotalLevel.this.getTotaller().getProgress();

         int middle;
         assert low >= 0 && low <= high && high <= this.size();

         CachedRange range;
         // A recent span hits when recordNumber lies in it or is one past its end; in that case
         // the next record is read into the slot, so a forward scan keeps hitting. Stepping to an
         // index at or past high throws IndexOutOfBoundsException.
         for(middle = 0; middle < this.recentRanges.length; ++middle) {
            range = this.recentRanges[middle];
            if(null == range) {
               break;
            }

            if(recordNumber >= range.firstRecord && recordNumber <= range.lastRecord + 1) {
               if(recordNumber == range.lastRecord + 1) {
                  if(range.index + 1 >= high) {
                     throw new IndexOutOfBoundsException();
                  }

                  range = this.readRecordRange(range.index + 1);
                  this.recentRanges[middle] = range;
               }

               progress.getOptimizationStatistics().recordApplied(EngineOptimization.SPILLED_TOTALLER_LOOKUP);
               return range.index;
            }
         }

         progress.getOptimizationStatistics().recordNotApplied(EngineOptimization.SPILLED_TOTALLER_LOOKUP);

         // Binary search over records ordered by first print-time record. With spans 0-4, 5-9 and
         // 10-14, recordNumber 7 matches middle 1 at once, while 12 moves low to 2 and then
         // matches middle 2.
         for(middle = (low + high) / 2; low < high; middle = (low + high) / 2) {
            range = this.readRecordRange(middle);
            if(recordNumber < range.firstRecord) {
               high = middle;
            } else {
               if(recordNumber <= range.lastRecord) {
                  // A found span goes into the next ring slot, replacing the oldest of the three.
                  this.recentRanges[this.nextSlot] = range;
                  ++this.nextSlot;
                  if(this.nextSlot >= this.recentRanges.length) {
                     this.nextSlot = 0;
                  }
                  return middle;
               }

               low = middle + 1;
            }
         }

         // No match falls back to index 0.
         return 0;
      }

      /**
       * A record's span starts at the int at byte 4 and ends at that value plus the int at byte 8
       * minus 1, so values 10 and 5 cover records 10 to 14.
       */
      private CachedRange readRecordRange(int index) {
         byte[] data = this.getRecord(index);
         int firstRecord = RawData.Int32sFromData(data, 4);
         int lastRecord = firstRecord + RawData.Int32sFromData(data, 8) - 1;
         return new CachedRange(index, firstRecord, lastRecord);
      }

      RangeBlock getRangeBlock(int recordNumber) {
         return this.getRange(this.findRange(recordNumber));
      }

      RangeBlock getRangeBlockBetween(int recordNumber, int rangeStart, int rangeEnd) {
         // rangeEnd is inclusive, hence the + 1 for the exclusive upper bound searchRange takes.
         return this.getRange(this.searchRange(recordNumber, rangeStart, rangeEnd + 1));
      }
   }

   /**
    * Per-entry parent index and descendant count, filled by ensureInitialized.
    */
   static class RangeNode {
      private int parent = -1;
      private int childCount = 0;

      int getParent() {
         return this.parent;
      }

      void setParent(int parent) {
         this.parent = parent;
      }

      int getChildCount() {
         return this.childCount;
      }

      void setChildCount(int childCount) {
         this.childCount = childCount;
      }
   }

   static class RangeEntry {
      private int rangeStart;
      private int rangeCount;
      private int recordStart;
      private int flags;

      RangeEntry(int rangeStart, int rangeCount, int recordStart, int flags) {
         this.rangeStart = rangeStart;
         this.rangeCount = rangeCount;
         this.recordStart = recordStart;
         this.flags = flags;
      }

      void set(int rangeStart, int rangeCount, int recordStart, int flags) {
         this.rangeStart = rangeStart;
         this.rangeCount = rangeCount;
         this.recordStart = recordStart;
         this.flags = flags;
      }

      int getRangeStart() {
         return this.rangeStart;
      }

      int getFlags() {
         return this.flags;
      }

      int getRangeCount() {
         return this.rangeCount;
      }

      int getRecordStart() {
         return this.recordStart;
      }
   }

   /**
    * Value form of one hierarchy entry, used both for writing records and as the reused holder
    * when reading them.
    */
   private static class LevelEntry {
      static final int SIZE = 6;
      private int level;
      private int count;

      LevelEntry(int level, int count) {
         this.level = level;
         this.count = count;
      }

      int getLevel() {
         return this.level;
      }

      int getCount() {
         return this.count;
      }

      void setLevel(int level) {
         this.level = level;
      }

      void setCount(int count) {
         this.count = count;
      }

      /**
       * Writes the layout RangeCache reads: level as 16 bits at byte 0, count as 32 bits at byte
       * 2.
       */
      byte[] toBytes() {
         byte[] data = new byte[6];
         RawData.Int16ToData(this.level, data, 0);
         RawData.Int32ToData(this.count, data, 2);
         return data;
      }
   }
}
