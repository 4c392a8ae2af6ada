/*
 * Keeps a totaller's subtotal levels after they have been written ("spilled") to random-access
 * storage, and answers group-path, node and summary queries by walking those levels. Data comes in
 * two ways. spill and spillNodes gather each level's data, then append a header, the summary
 * manager's data and each level's data to the end of the storage. load reads an archive record
 * that locates an encrypted stream, then replays the header, summaries and level hierarchies from
 * it. save copies that stream into a target file holder when needed and records its version,
 * offset and length. Group lookups descend from level 1, turning absolute record indexes at each
 * level into indexes relative to the parent group's first child.
 */
package com.dranetor.reports.totaller.totaller90;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.processingplan.Context;
import com.torvevia.reports.dpom.processingplan.ContextCondition;
import com.torvevia.reports.dpom.recordprovider.IRecordProvider;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.encryption.Rijndael;
import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
import com.dranetor.reports.common.filemanagement.BDPPmtStreamInfo;
import com.dranetor.reports.common.filemanagement.DataPump;
import com.dranetor.reports.common.filemanagement.DataRandomAccessStorage;
import com.jalrolor.reports.common.filemanagement.ExtendedDataInputStream;
import com.dranetor.reports.common.filemanagement.RandomAccessStorage;
import com.dranetor.reports.common.filemanagement.RawData;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.totaller.IFetchGroupName;
import com.dranetor.reports.totaller.ITotaller;
import com.dranetor.reports.totaller.ITotallerNode;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.summaries.Summary;
import com.dranetor.reports.totaller.summaries.SummaryManager;
import com.dranetor.reports.totaller.totallerinfo.SubtotalInfo;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds on TotallerBase, which supplies totallerInfo, totallerData, the base group path and the
 * summary manager used throughout.
 */
public class TotallerContext extends TotallerBase {
   public static final long INVALID_OFFSET = -1L;
   /**
    * Same value the header writes by default and the highest schema readHeader accepts; the
    * literal 3072 used in the archive records and copyStreamTo repeats it.
    */
   private static final int SCHEMA_VERSION = 3072;
   static final int FIRST_GROUP_LEVEL = 1;
   static final int PROGRESS_INTERVAL = 100;
   /**
    * One level per level of totallerInfo, index 0 first; the raw list is cast back to
    * SubtotalLevel on every read.
    */
   List levels = new ArrayList();
   /**
    * Set by writeToStorage or attachStorage; header, summaries and level data live here starting
    * at streamStart.
    */
   private DataRandomAccessStorage storage = null;
   private long streamStart = 0L;
   private long streamLength = 0L;
   /**
    * Together with streamInfo this locates the encrypted stream copy; while either is null,
    * hasStream is false and save must rebuild the stream from storage.
    */
   private BDPPmtFileHolder fileHolder = null;
   private BDPPmtStreamInfo streamInfo = null;
   /**
    * Becomes true once level data has been stored or loaded, so a second writeToStorage writes
    * only the header and summaries.
    */
   boolean levelsStored = false;
   private SpilledHeader header = new SpilledHeader();
   /**
    * Stays -1 until spill or load, which take it from level 0's record index 0.
    */
   int recordCount = -1;
   private final WorkerProgress progress;

   /**
    * Creates one level per level in the totaller info, and initialises each with this context
    * before adding it.
    */
   TotallerContext(TotallerInfo info, GroupPath path, IFetchGroupName groupNameFetcher, SummaryManager summaryManager, WorkerProgress progress) {
      super(info, path, groupNameFetcher, summaryManager);
      this.progress = progress;
      int levelCount = this.getTotallerInfo().getLevelCount();

      for(int index = 0; index < levelCount; ++index) {
         SubtotalLevel level = new SubtotalLevel(index);
         level.init(this);
         this.levels.add(level);
      }

   }

   /**
    * Shares the source's storage, stream and levels data through a shallow copyFrom, but builds a
    * new summary manager from the source's one for the given info.
    */
   TotallerContext(TotallerContext source, TotallerInfo info) {
      super(info, source.getBaseGroupPath(), source.getGroupNameFetcher(), new SummaryManager(source.getSummaryManager(), info));
      this.progress = source.progress;
      this.copyFrom(source, false);
   }

   private void clearStream() {
      this.fileHolder = null;
      this.streamInfo = null;
   }

   private boolean hasStream() {
      return this.fileHolder != null && this.streamInfo != null;
   }

   /**
    * Points every subtotal's summaries at the given storage; load calls this before loadStream so
    * that summaries read from the stream land in it.
    */
   private void attachStorage(DataRandomAccessStorage storage) {
      this.storage = storage;
      int levelCount = this.totallerInfo.getLevelCount();

      for(int index = 0; index < levelCount; ++index) {
         SubtotalInfo subtotal = this.totallerInfo.getSubtotal(index);
         this.getSummaryManager().setStorage(subtotal, storage);
      }

   }

   int getSpilledLevelCount() {
      return this.levels.size();
   }

   SubtotalLevel getLevel(int index) {
      return (SubtotalLevel)this.levels.get(index);
   }

   long getStreamStart() {
      return this.streamStart;
   }

   DataRandomAccessStorage getStorage() {
      return this.storage;
   }

   /**
    * Only the stream reference is dropped; levels, storage and recordCount stay, so the next save
    * rewrites the stream from storage.
    */
   @Override
   protected void onRowChanged(IRow row) {
      this.clearStream();
   }

   public void reset() throws TotallerException {
      this.clearStream();
   }

   public int getRecordCount() {
      return this.recordCount;
   }

   @Override
   void fetchRecord(int recordNumber, RecordSink sink) throws TotallerException {
      sink.setStartIndex(-1);
      sink.setEndIndex(-1);
      sink.setGroupPath(this.makeGroupPath(this.totallerInfo.getLevelCount() - 1, recordNumber));
      int levelCount = this.levels.size();
      SubtotalLevel lastLevel = this.getLevel(levelCount - 1);
      RangeBlock block = lastLevel.getRecordBlock(recordNumber);
      // A null block means the record number lies outside the last level's records.
      if (block == null) {
         throw new TotallerException("JRC00002126", "", TotallerResources.getFactory(), "Invalid record number");
      } else {
         if (block.needsLookup()) {
            block = lastLevel.lookupAt(block, recordNumber);
         }

         int index = block.getIndex();
         int count = block.getCount();
         int start = block.getStart();
         int end = start + count - 1;
         sink.setRange(start, index, count);

         for(int level = levelCount; level > 0; --level) {
            this.getLevel(level - 1).addRecordRange(start, end, sink);
         }

      }
   }

   public ITotallerNode getNode(int groupLevel, int recordNumber) {
      return this.findNode(groupLevel, recordNumber, -1);
   }

   /**
    * Returns null when there are no records. At each level from 1 to groupLevel, baseIndex is the
    * first record of the parent group at this level (0 at the top), and recordIndex is the record
    * containing recordNumber. The difference is the relative group index: baseIndex 5 and
    * recordIndex 7 give index 2. The parent for the next level comes from getRecordCountAt. With
    * groupLevel 0 the path is empty and recordIndex stays 0.
    */
   public ITotallerNode findNode(int groupLevel, int recordNumber, int rangeLimit) {
      if (groupLevel > this.totallerInfo.getLevelCount() - 1) {
         throw new IllegalArgumentException("Invalid group level specified");
      } else if (recordNumber > this.getRecordCount()) {
         throw new IllegalArgumentException("Invalid print time record number");
      } else if (this.getRecordCount() == 0) {
         return null;
      } else {
         int[] groupIndexes = new int[groupLevel];
         SubtotalLevel level = null;
         int parentRecord = 0;
         int baseIndex = 0;
         int recordIndex = 0;

         for(int levelIndex = 1; levelIndex <= groupLevel; ++levelIndex) {
            level = this.getLevel(levelIndex);
            baseIndex = parentRecord == 0 ? 0 : level.getRecordStart(parentRecord);
            recordIndex = level.getRecordStart(recordNumber);
            if (recordIndex < baseIndex) {
               throw new IndexOutOfBoundsException();
            }

            groupIndexes[levelIndex - 1] = recordIndex - baseIndex;
            parentRecord = level.getRecordCountAt(recordIndex);
         }

         // When a limit is given, the walk below starts at the record found for the deepest
         // requested level. If it stops at an earlier record, the last group index is reduced by
         // the distance moved: starting at 9 and stopping at 7 subtracts 2.
         if (rangeLimit >= 0) {
            level = this.getLevel(groupLevel);
            int startIndex = recordIndex;

            // step back through the ranges until one starts at or before the limit
            while(true) {
               SubtotalLevel.RangeEntry entry = level.getRange(recordIndex);
               if (entry == null || entry.getRangeStart() <= rangeLimit) {
                  if (recordIndex != startIndex) {
                     CrystalAssert.ASSERT(recordIndex < startIndex);
                     groupIndexes[groupLevel - 1] -= startIndex - recordIndex;
                  }
                  break;
               }

               recordIndex = entry.getRecordStart();
            }
         }

         // The walk produces indexes relative to this totaller's base, so they are made absolute
         // before the node is built.
         GroupPath path = (new GroupPath(groupIndexes)).makeAbsoluteGroupPath(this.getBaseGroupPath());
         return new SpilledNode(this, recordIndex, path);
      }
   }

   /**
    * findRecordIndex throws for a path that is too deep or whose index is out of range, so no node
    * is built for an invalid path.
    */
   public ITotallerNode getNode(GroupPath path) throws TotallerException {
      int recordIndex = this.findRecordIndex(path);
      return new SpilledNode(this, recordIndex, path);
   }

   /**
    * The order of choice is as follows. An empty totaller gives the root path. An explicit path in
    * the context is validated and returned. Otherwise the last condition's group level drives a
    * value search. Otherwise a non-negative group level and record number go through findNode.
    * Anything else gives the root path.
    */
   public GroupPath getGroupPath(Context context) throws TotallerException {
      if (this.getRecordCount() == 0) {
         return GroupPath.ROOT_GROUP_PATH;
      } else {
         GroupPath path = context.getGroupPath();
         if (path == null) {
            int groupLevel = 0;
            List conditions = context.getConditions();
            if (!conditions.isEmpty()) {
               groupLevel = ((ContextCondition)conditions.get(conditions.size() - 1)).getGroup().getLevel();
            } else {
               int contextLevel = context.getGroupLevel();
               int recordNumber = context.getRecordNumber();
               int rangeLimit = context.getRangeLimit();
               // If either value is negative, groupLevel stays 0 and the root path is returned
               // below.
               if (contextLevel >= 0 && recordNumber >= 0) {
                  ITotallerNode node = this.findNode(contextLevel, recordNumber, rangeLimit);
                  return node != null ? node.getGroupPath() : null;
               }
            }

            if (groupLevel == 0) {
               return GroupPath.ROOT_GROUP_PATH;
            }

            int[] groupIndexes = new int[groupLevel];
            SubtotalLevel level = null;
            int baseIndex = 0;
            int parentRecord = 0;
            int groupIndex = 0;

            // Condition i must belong to group level i, which is asserted. indexOfValue finds the
            // record at that level, and an index below the parent's first record means the value
            // is not under the current parent.
            for(int levelIndex = 1; levelIndex <= groupLevel; ++levelIndex) {
               ContextCondition condition = (ContextCondition)conditions.get(levelIndex - 1);
               CrystalAssert.ASSERT(condition.getGroup().getLevel() == levelIndex);
               level = this.getLevel(levelIndex);
               baseIndex = parentRecord == 0 ? 0 : level.getRecordStart(parentRecord);
               groupIndex = level.indexOfValue(condition.getValue());
               if (groupIndex < baseIndex) {
                  throw new TotallerException("JRC00003604", "", TotallerResources.getFactory(), "Could not find the totaller by the context");
               }

               groupIndexes[levelIndex - 1] = groupIndex - baseIndex;
               parentRecord = level.getRecordCountAt(groupIndex);
            }

            path = new GroupPath(groupIndexes);
         } else {
            // The index is computed only to validate the path; an invalid path throws here.
            int recordIndex = this.findRecordIndex(path);

            assert recordIndex >= 0;
         }

         return path;
      }
   }

   /**
    * Paths at or beyond the spilled level count are rejected. The walk starts with the whole
    * record range (start 0, recordCount records). At each level the group index must be less than
    * the number of that level's records in the current span. The chosen record's block then bounds
    * the span for the next level. For example, level 1 index 2 with base 0 selects record 2, whose
    * block start and count limit the check at level 2.
    */
   private int findRecordIndex(GroupPath path) throws TotallerException {
      int groupLevel = path.getGroupLevel();
      if (groupLevel >= this.getSpilledLevelCount()) {
         throw new TotallerException("JRC00003605", null, TotallerResources.getFactory(), "InvalidGroupPath", path.toString());
      } else {
         int startRecord = 0;
         int baseIndex = 0;
         int unusedIndex = 0;
         int recordIndex = 0;
         int count = this.getRecordCount();

         for(int levelIndex = 1; levelIndex <= groupLevel; ++levelIndex) {
            SubtotalLevel level = this.getLevel(levelIndex);
            baseIndex = startRecord == 0 ? 0 : level.getRecordStart(startRecord);
            int groupIndex = path.getGroupIndex(levelIndex);
            if (groupIndex >= level.countRecords(startRecord, count)) {
               throw new TotallerException("JRC00003606", null, TotallerResources.getFactory(), "InvalidGroupPath", path.toString());
            }

            recordIndex = baseIndex + groupIndex;
            RangeBlock block = level.getRecordEntry(recordIndex);
            startRecord = block.getStart();
            count = block.getCount();
         }

         return recordIndex;
      }
   }

   /**
    * Performs the same walk as findNode, without the range-limit adjustment and without the
    * empty-totaller check, and returns the path relative to the base.
    */
   public GroupPath makeGroupPath(int groupLevel, int recordNumber) {
      if (groupLevel > this.totallerInfo.getLevelCount() - 1) {
         throw new IllegalArgumentException("Invalid group level specified");
      } else if (recordNumber > this.getRecordCount()) {
         throw new IllegalArgumentException("Invalid print time record number");
      } else {
         int[] groupIndexes = new int[groupLevel];
         SubtotalLevel level = null;
         int parentRecord = 0;
         int baseIndex = 0;
         int recordIndex = 0;

         for(int levelIndex = 1; levelIndex <= groupLevel; ++levelIndex) {
            level = this.getLevel(levelIndex);
            baseIndex = parentRecord == 0 ? 0 : level.getRecordStart(parentRecord);
            recordIndex = level.getRecordStart(recordNumber);
            if (recordIndex < baseIndex) {
               throw new IndexOutOfBoundsException();
            }

            groupIndexes[levelIndex - 1] = recordIndex - baseIndex;
            parentRecord = level.getRecordCountAt(recordIndex);
         }

         return new GroupPath(groupIndexes);
      }
   }

   /**
    * The path's record entry is resolved at its own group level; a block that needs a lookup is
    * resolved at its start record before the summary manager reads the value.
    */
   public CrystalValue getValue(GroupPath path, IAdvancedSummaryField field) throws TotallerException {
      int recordIndex = this.findRecordIndex(path);
      SubtotalLevel level = this.getLevel(path.getGroupLevel());
      RangeBlock block = level.getRecordEntry(recordIndex);
      if (block.needsLookup()) {
         block = level.lookupAt(block, block.getStart());
      }

      return this.getSummaryManager().getValue(block, field);
   }

   /**
    * Resolves the block the same way as getValue, but returns the summary object rather than its
    * value.
    */
   public Summary getSummary(GroupPath path, IAdvancedSummaryField field) throws TotallerException {
      int recordIndex = this.findRecordIndex(path);
      SubtotalLevel level = this.getLevel(path.getGroupLevel());
      RangeBlock block = level.getRecordEntry(recordIndex);
      if (block.needsLookup()) {
         block = level.lookupAt(block, block.getStart());
      }

      return this.getSummaryManager().getSummary(block, field);
   }

   /**
    * Always throws IllegalStateException.
    */
   public CrystalValue getFieldValue(int recordNumber, IField field) throws TotallerException {
      throw new IllegalStateException("Programming error, this function is not supported by spilled totaller!");
   }

   /**
    * Levels must be collected before they can be written, because writeToStorage stores what
    * collectLevels built.
    */
   void spill(ITotaller totaller, DataRandomAccessStorage storage) throws IOException, TotallerException {
      this.collectLevels(totaller);
      this.writeToStorage(storage);
   }

   /**
    * When the totaller has records, levels from the last down to 1 are built. Level 0 is built
    * even when the totaller is empty, because recordCount is later read from it.
    */
   private void collectLevels(ITotaller totaller) throws IOException, TotallerException {
      if (totaller.getRecordCount() > 0) {
         for(int index = this.levels.size() - 1; index > 0; --index) {
            ((SubtotalLevel)this.levels.get(index)).build(totaller);
         }
      }

      ((SubtotalLevel)this.levels.get(0)).build(totaller);
   }

   /**
    * The stream is appended at the current end of storage. The header and summaries are written
    * first; after the levels are stored, the header is written again in place at streamStart. The
    * pointer then returns to the end, and streamLength covers everything written since
    * streamStart.
    */
   private void writeToStorage(DataRandomAccessStorage storage) throws IOException, TotallerException {
      this.storage = storage;
      this.streamStart = this.storage.length();
      this.storage.seek(this.streamStart);
      this.writeHeader();
      this.getSummaryManager().writeTo(this.storage);
      if (!this.levelsStored) {
         int levelCount = this.levels.size();

         for(int index = 0; index < levelCount; ++index) {
            ((SubtotalLevel)this.levels.get(index)).store();
         }

         this.writeHeader();
         this.levelsStored = true;
      }

      long length = this.storage.length();
      this.storage.seek(length);
      this.recordCount = this.getLevel(0).getRecordIndex(0);
      this.streamLength = length - this.streamStart;
   }

   /**
    * Load and both save paths use these same options, so reading must derive the key exactly as
    * writing did. The 16-byte key holds four 32-bit words: the level count, and the count shifted
    * left by 4, 8 and 16. A level count of 3 gives 3, 48, 768 and 196608.
    */
   private StreamBuilder.StreamOptions createStreamOptions() {
      StreamBuilder.StreamOptions options = new StreamBuilder.StreamOptions();
      options.useEncryption = true;
      options.encryption.legacyFlag = true;
      // the stream key is derived from the number of levels
      byte[] key = new byte[16];
      int levelCount = this.totallerInfo.getLevelCount();
      RawData.Int32ToData(levelCount, key, 0);
      RawData.Int32ToData(levelCount << 4, key, 4);
      RawData.Int32ToData(levelCount << 8, key, 8);
      RawData.Int32ToData(levelCount << 16, key, 12);
      options.encryption.defaultKey = key;
      return options;
   }

   /**
    * Reads version, offset and length as int32, int64 and int64, the order save writes them;
    * skipRestOfRecord passes over any further fields. Storage is attached before loadStream so
    * summary data has somewhere to go.
    */
   void load(ITslvInputRecordArchive archive, BDPPmtFileHolder holder, DataRandomAccessStorage storage) throws IOException, TotallerException, ArchiveException {
      archive.loadNextRecord(2000, 3072, 2000);
      int version = archive.loadInt32();
      long offset = archive.loadInt64();
      long length = archive.loadInt64();
      archive.skipRestOfRecord();
      this.streamInfo = new BDPPmtStreamInfo(version, offset, length);
      this.fileHolder = holder;
      this.attachStorage(storage);
      this.loadStream();
   }

   /**
    * Reads in the order writeToStorage wrote: the header (which also loads each level's part),
    * then the summaries, then each level's hierarchy. After that, recordCount is taken from level
    * 0 as after a spill.
    */
   private void loadStream() throws IOException, TotallerException {
      StreamBuilder.StreamOptions options = this.createStreamOptions();
      ExtendedDataInputStream stream = StreamBuilder.openInputStream(this.fileHolder, this.streamInfo.getOffset(), options);
      this.readHeader(stream);
      this.readFrom(stream);
      Iterator iterator = this.levels.iterator();

      while(iterator.hasNext()) {
         SubtotalLevel level = (SubtotalLevel)iterator.next();
         level.loadHierarchy(stream);
      }

      this.levelsStored = true;
      this.recordCount = this.getLevel(0).getRecordIndex(0);
   }

   /**
    * Does nothing when the stream already lives in this holder. A stream in another holder is
    * copied byte for byte, still encrypted, and a short copy throws. Without a stream, the storage
    * range from streamStart for streamLength bytes is encrypted into the target under version
    * 3072. In both cases the copy is appended at the target's end.
    */
   private void copyStreamTo(BDPPmtFileHolder holder) throws IOException, TotallerException {
      if (!this.hasStream() || holder != this.fileHolder) {
         RandomAccessStorage target = holder.getStorage();
         int version = 3072;
         long length;
         long offset;
         if (this.hasStream()) {
            length = this.streamInfo.getLength();
            version = this.streamInfo.getVersion();
            target.seek(target.length());
            offset = target.getFilePointer();
            this.fileHolder.getStorage().seek(this.streamInfo.getOffset());
            if (DataPump.pump(this.fileHolder.getStorage(), target, length) != length) {
               throw new TotallerException("JRC00003607", "", TotallerResources.getFactory(), "FailedToCopyStream");
            }
         } else {
            target.seek(target.length());
            offset = target.getFilePointer();
            StreamBuilder.StreamOptions options = this.createStreamOptions();
            length = StreamBuilder.writeStream(this.storage, this.streamStart, this.streamLength, options, target);
         }

         this.streamInfo = new BDPPmtStreamInfo(version, offset, length);
         this.fileHolder = holder;
      }
   }

   /**
    * The stream must be in the given holder before its offset is recorded, so copyStreamTo runs
    * first.
    */
   void save(ITslvOutputRecordArchive archive, BDPPmtFileHolder holder) throws ArchiveException, IOException, TotallerException {
      this.copyStreamTo(holder);
      archive.startRecord(2000, 3072, 4);
      archive.storeInt32(this.streamInfo.getVersion());
      archive.storeInt64(this.streamInfo.getOffset());
      archive.storeInt64(this.streamInfo.getLength());
      archive.endRecord();
   }

   @Override
   public void release() {
      this.getSummaryManager().release();
      this.clearStream();
   }

   /**
    * A schema newer than 3072 is rejected, as is a header length under 12 or a level count that
    * differs from this context's. Header bytes beyond the first 12 are skipped, so a header length
    * of 20 skips 8 bytes. Each level then loads its own part.
    */
   private void readHeader(DataInputStream stream) throws IOException, TotallerException {
      this.header.schemaVersion = stream.readInt();
      if (this.header.schemaVersion > 3072) {
         throw new TotallerException("JRC00003608", "", TotallerResources.getFactory(), "FailedToLoadHeaderBlock_WrongSchema");
      } else {
         this.header.headerLength = stream.readInt();
         if (this.header.headerLength < 12) {
            throw new TotallerException("JRC00003609", "", TotallerResources.getFactory(), "FailedToLoadHeaderBlock_WrongSchema");
         } else {
            this.header.levelCount = stream.readInt();
            int levelCount = this.levels.size();
            if (this.header.levelCount != levelCount) {
               throw new TotallerException("JRC00003610", "", TotallerResources.getFactory(), "FailedToLoadHeaderBlock_WrongNumberOfSpilledLevels");
            } else {
               stream.skipBytes(this.header.headerLength - 12);
               Iterator iterator = this.levels.iterator();

               while(iterator.hasNext()) {
                  SubtotalLevel level = (SubtotalLevel)iterator.next();
                  level.load(stream);
               }

            }
         }
      }
   }

   /**
    * Always seeks back to streamStart, so a second call overwrites the first header in place. The
    * level count is refreshed from levels just before it is written, and each level then saves its
    * part.
    */
   private void writeHeader() throws IOException, TotallerException {
      this.header.levelCount = this.levels.size();
      this.storage.seek(this.streamStart);
      this.storage.writeInt(this.header.schemaVersion);
      this.storage.writeInt(this.header.headerLength);
      this.storage.writeInt(this.header.levelCount);
      int levelCount = this.levels.size();
      if (this.header.levelCount != levelCount) {
         throw new TotallerException("JRC00002130", "", TotallerResources.getFactory(), "FailedToLoadHeaderBlock_WrongNumberOfSpilledLevels");
      } else {
         for(int index = 0; index < levelCount; ++index) {
            ((SubtotalLevel)this.levels.get(index)).save();
         }

      }
   }

   /**
    * Summaries read from the stream are appended at the storage's end, and streamStart and
    * streamLength are reset to cover exactly what was added.
    */
   private void readFrom(DataInputStream stream) throws IOException {
      CrystalAssert.ASSERT(stream != null);
      this.streamStart = this.storage.length();
      this.storage.seek(this.streamStart);
      this.getSummaryManager().readFrom(stream);
      this.streamLength = this.storage.length() - this.streamStart;
   }

   // header block: schema version, header length and level count
   private class SpilledHeader {
      /**
       * Three 4-byte ints: schema version, header length and level count.
       */
      static final int HEADER_SIZE = 12;
      int schemaVersion = 3072;
      int headerLength = 12;
      int levelCount = 0;

      SpilledHeader() {
      }

      /**
       * copyFrom uses this so that a copied context does not share the header object with its
       * source.
       */
      SpilledHeader(SpilledHeader other) {
         this.schemaVersion = other.schemaVersion;
         this.headerLength = other.headerLength;
         this.levelCount = other.levelCount;
      }
   }

   /**
    * Clears every summary and the stream reference, while levels and recordCount stay as they
    * were.
    */
   public void discard() {
      this.getSummaryManager().clearAll();
      this.clearStream();
   }

   /**
    * Only the shallow form is supported; a deep copy throws. Storage, stream location and
    * totallerData are shared with the source, while the header and each level are copied, and each
    * level is rebound to this context.
    */
   private void copyFrom(TotallerContext source, boolean deepCopy) {
      if (deepCopy) {
         throw new UnsupportedOperationException("not supported yet, might turn on if needed");
      } else {
         this.totallerData = source.totallerData;
         this.storage = source.storage;
         this.streamStart = source.streamStart;
         this.streamLength = source.streamLength;
         this.fileHolder = source.fileHolder;
         this.streamInfo = source.streamInfo;
         this.levelsStored = source.levelsStored;
         this.header = new SpilledHeader(source.header);
         this.recordCount = source.recordCount;
         this.levels.clear();
         Iterator iterator = source.levels.iterator();

         while(iterator.hasNext()) {
            SubtotalLevel level = (SubtotalLevel)iterator.next();
            SubtotalLevel copy = new SubtotalLevel(level, this);
            this.levels.add(copy);
         }

      }
   }

   /**
    * A second route to spill, taking the data from a tree of node providers instead of a totaller.
    */
   public void spillNodes(IRecordProvider.ITotallerNodeProvider provider, DataRandomAccessStorage storage) throws IOException, TotallerException {
      this.collectNodes(provider);
      this.writeToStorage(storage);
   }

   /**
    * Each provider is added to the level chosen by its getTotalCount value. The tree is walked
    * depth-first, so a provider is added before any of its children.
    */
   private void collectNodes(IRecordProvider.ITotallerNodeProvider provider) throws TotallerException {
      this.getLevel(provider.getTotalCount()).addProvider(provider);
      IRecordProvider.ITotallerNodeProvider child = null;
      int childCount = provider.getChildCount();

      for(int index = 0; index < childCount; ++index) {
         child = provider.getChildNode(index);
         this.collectNodes(child);
      }

   }

   /**
    * Returns the progress reporter passed in or copied at construction.
    */
   protected WorkerProgress getProgress() {
      return this.progress;
   }
}
