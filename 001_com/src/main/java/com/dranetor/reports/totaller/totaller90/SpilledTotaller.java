/*
 * Holds group totals that have been spilled to random-access storage, with one
 * SpilledSubtotallerLevel per group level and the summary values kept by the SummaryManager. There
 * are three ways to fill it. saveTotaller spills another totaller level by level and then writes
 * it into storage. rebuild adds nodes from a record provider before writing. load reads a
 * compressed, encrypted stream named by a record archive. Lookups turn group paths, which hold
 * each level's index within its parent group, into subtotaller positions and back by walking the
 * levels from 1 downward. save puts the stream into a file holder and writes the record that load
 * reads back. The fileHolder and streamInfo pair, cleared by resetStreams, decides whether a later
 * save copies an existing stream or builds a new one from the storage range.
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

public class SpilledTotaller extends BaseTotaller
{
    public static final long NO_POSITION = -1L;
    /**
     * Used as the header's block size and as the largest block size readHeader accepts. It is also
     * the second argument of the archive record written by save and read by load, and the stream
     * type recorded when attachHolder builds the stream from storage.
     */
    private static final int HEADER_BLOCK_SIZE = 3072;
    static final int SCHEMA_VERSION = 1;
    static final int DEFAULT_CAPACITY2 = 100;
    /**
     * Holds one level for each group level of the totaller info. Level 0 is the whole report, and
     * its record count at index 0 becomes recordCount.
     */
    List<SpilledSubtotallerLevel> levels = new ArrayList();
    private DataRandomAccessStorage storage = null;
    /**
     * dataOffset and dataLength bound this totaller's bytes in storage, from its header to the end
     * of what was written or read. The stream is copied from this range.
     */
    private long dataOffset = 0L;
    private long dataLength = 0L;
    /**
     * fileHolder and streamInfo together describe where the saved stream lies; hasStream needs
     * both. Clearing them forces the next save to build the stream again from storage.
     */
    private BDPPmtFileHolder fileHolder = null;
    private BDPPmtStreamInfo streamInfo = null;
    /**
     * Becomes true once the level data is written or loaded. attachStorage writes the level data
     * only while this is false.
     */
    boolean headerWritten = false;
    private SpilledTotaller.Header header = new SpilledTotaller.Header();
    /**
     * Stays -1 until attachStorage or loadStream reads it from level 0.
     */
    int recordCount = -1;
    private final WorkerProgress progress;

    /**
     * Creates and initializes one empty level per group level of the info, in level order, so
     * getLevel(i) matches group level i.
     */
    SpilledTotaller(TotallerInfo totallerInfo, GroupPath groupPath, IFetchGroupName nameFetcher, SummaryManager summMgr, WorkerProgress progress) {
        super(totallerInfo, groupPath, nameFetcher, summMgr);
        this.progress = progress;
        int numLevels = this.getInfo().getLevelCount();

        for(int i = 0; i < numLevels; ++i) {
            SpilledSubtotallerLevel level = new SpilledSubtotallerLevel(i);
            level.initialize(this);
            this.levels.add(level);
        }

    }

    /**
     * Shares the source's storage, stream and settings through copyFrom without copying the stored
     * data. The summaries get a new SummaryManager built from the source's manager and the given
     * info.
     */
    SpilledTotaller(SpilledTotaller it, TotallerInfo totInfo) {
        super(totInfo, it.getGroupPath(), it.getFetchGroupName(), new SummaryManager(it.getSummaryManager(), totInfo));
        this.progress = it.progress;
        this.copyFrom(it, false);
    }

    /**
     * Forgets the saved stream. The next attachHolder then compresses the storage range again
     * instead of copying stream bytes.
     */
    private void resetStreams() {
        this.fileHolder = null;
        this.streamInfo = null;
    }

    private boolean hasStream() {
        return this.fileHolder != null && this.streamInfo != null;
    }

    /**
     * Gives every level's summaries the same storage. load calls this before loadStream so
     * readData can write the summary data into it.
     */
    private void initSubtotallers(DataRandomAccessStorage storage) {
        this.storage = storage;
        int numSummaries = this.info.getLevelCount();

        for(int i = 0; i < numSummaries; ++i) {
            SubtotalInfo subInfo = this.info.getSubtotalInfo(i);
            this.getSummaryManager().setLevelStorage(subInfo, storage);
        }

    }

    /**
     * Equals the level count of the info given to the constructor.
     */
    int getLevelCount() {
        return this.levels.size();
    }

    SpilledSubtotallerLevel getLevel(int nLevel) {
        return this.levels.get(nLevel);
    }

    long getDataOffset() {
        return this.dataOffset;
    }

    DataRandomAccessStorage getStorage() {
        return this.storage;
    }

    /**
     * The level data this totaller writes itself is big-endian (RawData). Only a totaller that
     * TotallerLoader fills from a saved report stream holds little-endian level data.
     */
    private boolean inLittleEndian = false;

    boolean isInLittleEndian() {
        return this.inLittleEndian;
    }

    void setInLittleEndian(boolean inLittleEndian) {
        this.inLittleEndian = inLittleEndian;
    }

    /**
     * A matching row only drops the saved stream, so the next save builds it from the current
     * storage.
     */
    @Override
    protected void processMatchingRow(IRow row) {
        this.resetStreams();
    }

    public void release() {
        this.resetStreams();
    }

    /**
     * Returns -1 until the totaller has been attached to storage or loaded.
     */
    public int getRecordCount() {
        return this.recordCount;
    }

    /**
     * A spilled totaller is complete once it is built, loaded or spilled, so there is nothing
     * left to finish.
     */
    public void finish() {
    }

    /**
     * Finds the subtotaller of the deepest level that holds printRecord. A merged group is
     * resolved to the member that holds the record, and its range and sort flags go into the
     * cache. Every level, from the deepest to level 0, then adds translation info for the same
     * span of records. For example, base index 10 and count 5 give records 10 to 14.
     */
    @Override
    void fillCache(int printRecord, GroupRecordTranslator recordCache) throws TotallerException {
        recordCache.setLastValue(-1);
        recordCache.setFirstValue(-1);
        recordCache.setGroupPath(this.getGroupPath(this.info.getLevelCount() - 1, printRecord));
        int nLevels = this.levels.size();
        SpilledSubtotallerLevel level = this.getLevel(nLevels - 1);
        SummaryCursor cursor1 = level.findSubtotaller(printRecord);
        if (cursor1 == null) {
            throw new TotallerException("JRC00002126", "", TotallerResources.getFactory(), "Invalid record number");
        } else {
            if (cursor1.isMergedGroup()) {
                cursor1 = level.getMergedSubtotaller(cursor1, printRecord);
            }

            int summaryFlags = cursor1.getSortFlags();
            int nRecordCount = cursor1.getCount();
            int nRecordNumber = cursor1.getBaseIndex();
            int nLastRecord = nRecordNumber + nRecordCount - 1;
            recordCache.setRange(nRecordNumber, summaryFlags, nRecordCount);

            // Runs from i = nLevels down to 1, so level i - 1 covers the deepest level first and
            // level 0 last.
            for(int i = nLevels; i > 0; --i) {
                SpilledSubtotallerLevel l = this.getLevel(i - 1);
                l.fetchRecordTranslationInfo(nRecordNumber, nLastRecord, recordCache);
            }

        }
    }

    public ITotallerNode findNode(int nLevel, int printRecord) {
        return this.findNodeAt(nLevel, printRecord, -1);
    }

    /**
     * For each level from 1 to nLevel, computes the index of the group that holds printRecord,
     * relative to the first group of that level inside its parent. For example, if the parent
     * starts at record 40, and the level's group at record 40 has index 7 while record 55 falls in
     * group 9, the relative index is 2. A printRecord equal to the record count passes the check.
     * A level of 0 gives the root path with node position 0.
     */
    public ITotallerNode findNodeAt(int nLevel, int printRecord, int nStartRecord) {
        if (nLevel > this.info.getLevelCount() - 1) {
            throw new IllegalArgumentException("Invalid group level specified");
        } else if (printRecord > this.getRecordCount()) {
            throw new IllegalArgumentException("Invalid print time record number");
        } else if (this.getRecordCount() == 0) {
            return null;
        } else {
            int numGroups = nLevel;
            int[] indices = new int[nLevel];
            SpilledSubtotallerLevel prevLevel = null;
            int prevStartRecord = 0;
            int nOldStartRecord = 0;
            int start = 0;

            for(int i = 1; i <= numGroups; ++i) {
                SpilledSubtotallerLevel groupLevel = this.getLevel(i);
                // A parent starting at record 0 counts its children from index 0, without a
                // lookup. This is also the case at level 1.
                if (prevStartRecord == 0) {
                    start = 0;
                } else {
                    start = groupLevel.getSubtotallerIndex(prevStartRecord);
                }

                nOldStartRecord = groupLevel.getSubtotallerIndex(printRecord);
                if (nOldStartRecord < start) {
                    throw new IndexOutOfBoundsException();
                }

                indices[i - 1] = nOldStartRecord - start;
                // The record where the chosen group starts becomes the parent start for the next
                // level down.
                prevStartRecord = groupLevel.getPrintTimeRecordNumberAtIndex(nOldStartRecord);
            }

            // Only runs when nStartRecord is not negative; it is compared with each link's level
            // in the hierarchy. Each step back to a link's parent moves the node's position
            // earlier, and the last path index is lowered by the total distance moved. For
            // example, moving from 12 to 9 lowers it by 3.
            if (nStartRecord >= 0) {
                // walk back along the links until one starts at or before the requested start record
                SpilledSubtotallerLevel groupLevel = this.getLevel(nLevel);
                int nOldStart = nOldStartRecord;

                while(true) {
                    SpilledSubtotallerLevel.ExtendedHierarchyInfo link = groupLevel.getNthExtendedHierarchyInfo(nOldStartRecord);
                    if (link == null || link.getLevelInHierarchy() <= nStartRecord) {
                        if (nOldStartRecord != nOldStart) {
                            CrystalAssert.ASSERT(nOldStartRecord < nOldStart);
                            indices[nLevel - 1] -= nOldStart - nOldStartRecord;
                        }
                        break;
                    }

                    nOldStartRecord = link.getParent();
                }
            }

            // The computed indices are relative to this totaller, so they are made absolute
            // against its own group path.
            GroupPath absGroupPath = (new GroupPath(indices)).makeAbsoluteGroupPath(this.getGroupPath());
            return new GroupTotallerNode(this, nOldStartRecord, absGroupPath);
        }
    }

    /**
     * The path is resolved through getRecordNumber, which throws if any index lies outside its
     * parent's groups.
     */
    public ITotallerNode findNodeByPath(GroupPath groupPath) throws TotallerException {
        int printRecord = this.getRecordNumber(groupPath);
        return new GroupTotallerNode(this, printRecord, groupPath);
    }

    /**
     * Three cases apply. A context with a group path gets that path back, after getRecordNumber
     * confirms the path resolves. A context with conditions builds the path from them. A context
     * with neither uses its depth, end level and level in findNodeAt if the first two are not
     * negative, and otherwise gets the root path. An empty totaller always gives the root path.
     */
    public GroupPath getGroupPathFor(Context context) throws TotallerException {
        if (this.getRecordCount() == 0) {
            return GroupPath.ROOT_GROUP_PATH;
        } else {
            GroupPath groupPath = context.getGroupPath();
            if (groupPath != null) {
                int printRecord = this.getRecordNumber(groupPath);

                assert printRecord >= 0;
            } else {
                List<ContextCondition> conditions = context.getConditions();
                int numGroups = 0;
                int printRecord;
                if (!conditions.isEmpty()) {
                    // The last condition's group level sets how many levels the path has. A last
                    // condition at level 0 gives the root path.
                    ContextCondition condition = conditions.get(conditions.size() - 1);
                    numGroups = condition.getGroup().getLevel();
                } else {
                    printRecord = context.getDepth();
                    int nOldStartRecord = context.getEndLevel();
                    int nStartRecord = context.getLevel();
                    if (printRecord >= 0 && nOldStartRecord >= 0) {
                        ITotallerNode node = this.findNodeAt(printRecord, nOldStartRecord, nStartRecord);
                        return node != null ? node.getGroupPath() : null;
                    }
                }

                if (numGroups == 0) {
                    return GroupPath.ROOT_GROUP_PATH;
                }

                int[] indices = new int[numGroups];
                int prevStartRecord = 0;
                int nOldStartRecord = 0;
                int start = 0;

                for(int nMinRecord = 1; nMinRecord <= numGroups; ++nMinRecord) {
                    // Element i of the list must hold the condition for group level i, as the
                    // assert checks. The loop reads elements 1 up to numGroups.
                    ContextCondition condition = conditions.get(nMinRecord);
                    CrystalAssert.ASSERT(condition.getGroup().getLevel() == nMinRecord);
                    SpilledSubtotallerLevel groupLevel = this.getLevel(nMinRecord);
                    if (prevStartRecord == 0) {
                        start = 0;
                    } else {
                        start = groupLevel.getSubtotallerIndex(prevStartRecord);
                    }

                    // The group is found by the condition's value rather than by a record number.
                    // Its index relative to the parent's first group is worked out the same way as
                    // in findNodeAt.
                    printRecord = groupLevel.getSubtotallerIndex(condition.getValue());
                    if (printRecord < start) {
                        throw new TotallerException("JRC00003604", "", TotallerResources.getFactory(), "Could not find the totaller by the context");
                    }

                    indices[nMinRecord - 1] = printRecord - start;
                    prevStartRecord = groupLevel.getPrintTimeRecordNumberAtIndex(printRecord);
                }

                groupPath = new GroupPath(indices);
            }

            return groupPath;
        }
    }

    /**
     * Walks the path from level 1 to its own level. At each step it checks the path index against
     * the number of groups in the current range. It then takes the start group index plus the path
     * index and narrows the range to that group's base index and count. The result is that group's
     * index at the path's level, which callers pass to getNthSubtotaller. A root path gives 0.
     */
    private int getRecordNumber(GroupPath groupPath) throws TotallerException {
        int nGroupLevel = groupPath.getGroupLevel();
        if (nGroupLevel >= this.getLevelCount()) {
            throw new TotallerException("JRC00003605", (String)null, TotallerResources.getFactory(), "InvalidGroupPath", groupPath.toString());
        } else {
            int minStartRecord = 0;
            int minLevChildRecnum = 0;
            int nMaxLevChildRecnum = 0;
            int nMaxRecord = this.getRecordCount();

            int start;
            int count;
            SpilledSubtotallerLevel groupLevel;
            int startRecord;
            for(startRecord = 1; startRecord <= nGroupLevel; ++startRecord) {
                groupLevel = this.getLevel(startRecord);
                if (minStartRecord == 0) {
                    start = 0;
                } else {
                    start = groupLevel.getSubtotallerIndex(minStartRecord);
                }

                count = groupPath.getGroupIndex(startRecord);
                if (count >= groupLevel.getNSubtotallersInRange(minStartRecord, nMaxRecord)) {
                    throw new TotallerException("JRC00003606", (String)null, TotallerResources.getFactory(), "InvalidGroupPath", groupPath.toString());
                }

                nMaxLevChildRecnum = start + count;
                SummaryCursor cursor = groupLevel.getNthSubtotaller(nMaxLevChildRecnum);
                minStartRecord = cursor.getBaseIndex();
                nMaxRecord = cursor.getCount();
            }

            return nMaxLevChildRecnum;
        }
    }

    /**
     * Builds the same relative indices as findNodeAt, without the link walk-back. Unlike
     * findNodeAt, it does not return null for an empty totaller.
     */
    public GroupPath getGroupPath(int nGroupLevel, int printRecord) {
        if (nGroupLevel > this.info.getLevelCount() - 1) {
            throw new IllegalArgumentException("Invalid group level specified");
        } else if (printRecord > this.getRecordCount()) {
            throw new IllegalArgumentException("Invalid print time record number");
        } else {
            int numGroups = nGroupLevel;
            int[] indices = new int[nGroupLevel];
            int prevStartRecord = 0;
            int nOldStartRecord = 0;
            int start = 0;

            for(int i = 1; i <= numGroups; ++i) {
                SpilledSubtotallerLevel groupLevel = this.getLevel(i);
                if (prevStartRecord == 0) {
                    start = 0;
                } else {
                    start = groupLevel.getSubtotallerIndex(prevStartRecord);
                }

                nOldStartRecord = groupLevel.getSubtotallerIndex(printRecord);
                if (nOldStartRecord < start) {
                    throw new IndexOutOfBoundsException();
                }

                indices[i - 1] = nOldStartRecord - start;
                prevStartRecord = groupLevel.getPrintTimeRecordNumberAtIndex(nOldStartRecord);
            }

            return new GroupPath(indices);
        }
    }

    /**
     * A merged group is resolved through its own base index before the value is read. getSummary
     * below follows the same path but returns the Summary object.
     */
    public CrystalValue getSummaryValue(GroupPath groupPath, IAdvancedSummaryField summField) throws TotallerException {
        int baseRecordNumber = this.getRecordNumber(groupPath);
        SpilledSubtotallerLevel level = this.getLevel(groupPath.getGroupLevel());
        SummaryCursor cursor = level.getNthSubtotaller(baseRecordNumber);
        if (cursor.isMergedGroup()) {
            cursor = level.getMergedSubtotaller(cursor, cursor.getBaseIndex());
        }

        return this.getSummaryManager().getValue(cursor, summField);
    }

    public Summary getSummary(GroupPath groupPath, IAdvancedSummaryField summField) throws TotallerException {
        int baseRecordNumber = this.getRecordNumber(groupPath);
        SpilledSubtotallerLevel level = this.getLevel(groupPath.getGroupLevel());
        SummaryCursor cursor = level.getNthSubtotaller(baseRecordNumber);
        if (cursor.isMergedGroup()) {
            cursor = level.getMergedSubtotaller(cursor, cursor.getBaseIndex());
        }

        return this.getSummaryManager().getSummaryForField(cursor, summField);
    }

    /**
     * Throws for every call, since a spilled totaller offers no record field values.
     */
    public CrystalValue getFieldValue(int nGroupLevel, IField field) throws TotallerException {
        throw new IllegalStateException("Programming error, this function is not supported by spilled totaller!");
    }

    /**
     * The levels must be spilled before attachStorage, because attachStorage writes their data and
     * reads the record count from level 0.
     */
    void saveTotaller(ITotaller totallerToSave, DataRandomAccessStorage destination) throws IOException, TotallerException {
        this.addTotaller(totallerToSave);
        this.attachStorage(destination);
    }

    /**
     * Levels below the top one are filled, deepest first, only when the source has records. Level
     * 0 is always spilled, so even an empty source leaves a whole-report level to read the record
     * count from.
     */
    private void addTotaller(ITotaller totallerToSave) throws IOException, TotallerException {
        if (totallerToSave.getRecordCount() > 0) {
            for(int i = this.levels.size() - 1; i > 0; --i) {
                SpilledSubtotallerLevel currentLevel = this.levels.get(i);
                currentLevel.spillSubtotallerLevel(totallerToSave);
            }
        }

        SpilledSubtotallerLevel firstLevel = this.levels.get(0);
        firstLevel.spillSubtotallerLevel(totallerToSave);
    }

    /**
     * Appends at the end of the destination. The header is written first to take its place at
     * dataOffset. The summary data and the level data follow, and the header is then written again
     * over the first copy. This works because writeHeader always seeks back to dataOffset.
     * Finally, the record count and the length of the written range are recorded.
     */
    private void attachStorage(DataRandomAccessStorage destination) throws IOException, TotallerException {
        this.storage = destination;
        this.dataOffset = this.storage.length();
        this.storage.seek(this.dataOffset);
        this.writeHeader();
        this.getSummaryManager().loadStorage(this.storage);
        if (!this.headerWritten) {
            int nLevelCount = this.levels.size();

            for(int i = 0; i < nLevelCount; ++i) {
                SpilledSubtotallerLevel l = this.levels.get(i);
                l.writeSubtotallerLevel();
            }

            this.writeHeader();
            this.headerWritten = true;
        }

        long nEOF = this.storage.length();
        this.storage.seek(nEOF);
        SpilledSubtotallerLevel level0 = this.getLevel(0);
        this.recordCount = level0.getNRecordsAtIndex(0);
        this.dataLength = nEOF - this.dataOffset;
    }

    /**
     * loadStream and attachHolder both build their options here, so a stream is read with the same
     * compression and key it was written with. Since the key changes with the level count, a
     * stream reads back only into a totaller with the same number of levels.
     */
    private StreamBuilder.StreamOptions createStreamOptions() {
        StreamBuilder.StreamOptions options = new StreamBuilder.StreamOptions();
        options.compress = true;
        options.encryption.legacyFlag = true;
        // the key is derived from the number of subtotal levels
        byte[] key = new byte[16];
        int nLevels = this.info.getLevelCount();
        RawData.Int32ToData(nLevels, key, 0);
        RawData.Int32ToData(nLevels << 4, key, 4);
        RawData.Int32ToData(nLevels << 8, key, 8);
        RawData.Int32ToData(nLevels << 16, key, 12);
        options.encryption.defaultKey = key;
        // no vector is derived for this stream: the cipher's default one, for writing and reading
        options.encryption.salt = Rijndael.DEFAULT_INIT_VECTOR;
        return options;
    }

    /**
     * Reads the record that save writes: the stream type, offset and length, in that order. The
     * storage must be set before loadStream, because readData appends the summary data into it.
     */
    void load(ITslvInputRecordArchive recordArchive, BDPPmtFileHolder fileHolder, DataRandomAccessStorage destination) throws IOException, TotallerException, ArchiveException {
        recordArchive.loadNextRecord(2000, HEADER_BLOCK_SIZE, 2000);
        int type = recordArchive.loadInt32();
        long offset = recordArchive.loadInt64();
        long length = recordArchive.loadInt64();
        recordArchive.skipRestOfRecord();
        this.streamInfo = new BDPPmtStreamInfo(type, offset, length);
        this.fileHolder = fileHolder;
        this.initSubtotallers(destination);
        this.loadStream();
    }

    /**
     * Reads in the order attachStorage writes: header, summary data, then each level. The stream
     * is closed even if a read fails. Setting headerWritten keeps a later attachStorage from
     * writing the levels again.
     */
    private void loadStream() throws IOException, TotallerException {
        StreamBuilder.StreamOptions options = this.createStreamOptions();
        ExtendedDataInputStream src = StreamBuilder.openPmtDataStream(this.fileHolder, this.streamInfo.getOffset(), options);
        try {
            this.readHeader(src);
            this.readData(src);
            Iterator li = this.levels.iterator();

            while(li.hasNext()) {
                SpilledSubtotallerLevel l = (SpilledSubtotallerLevel)li.next();
                l.readSubtotallerLevel(src);
            }
        } finally {
            src.close();
        }

        this.headerWritten = true;
        SpilledSubtotallerLevel level0 = this.getLevel(0);
        this.recordCount = level0.getNRecordsAtIndex(0);
    }

    /**
     * Does nothing if the stream already sits in this holder. A stream in another holder has its
     * raw bytes pumped to the end of the new holder's storage, keeping its type and length, and a
     * short copy throws. With no stream at all, the storage range is compressed and encrypted to
     * the end of the holder.
     */
    private void attachHolder(BDPPmtFileHolder holder) throws IOException, TotallerException {
        if (!this.hasStream() || holder != this.fileHolder) {
            RandomAccessStorage ras = holder.getStorage();
            long offset;
            long length;
            int type;
            if (this.hasStream()) {
                length = this.streamInfo.getLength();
                type = this.streamInfo.getIndex();
                long srcOffset = this.streamInfo.getOffset();
                offset = ras.length();
                ras.seek(offset);
                offset = ras.getFilePointer();
                this.fileHolder.getStorage().seek(srcOffset);
                long transferred = DataPump.pump(this.fileHolder.getStorage(), ras, length);
                if (transferred != length) {
                    throw new TotallerException("JRC00003607", "", TotallerResources.getFactory(), "FailedToCopyStream");
                }
            } else {
                type = HEADER_BLOCK_SIZE;
                offset = ras.length();
                ras.seek(offset);
                offset = ras.getFilePointer();
                StreamBuilder.StreamOptions options = this.createStreamOptions();
                length = StreamBuilder.copyStorageRange(this.storage, this.dataOffset, this.dataLength, options, ras);
            }

            this.streamInfo = new BDPPmtStreamInfo(type, offset, length);
            this.fileHolder = holder;
        }
    }

    /**
     * The record holds the type, offset and length as load expects to read them, so the stream
     * must be attached before it is written.
     */
    void save(ITslvOutputRecordArchive recordArchive, BDPPmtFileHolder fileHolder) throws ArchiveException, IOException, TotallerException {
        this.attachHolder(fileHolder);
        recordArchive.startRecord(2000, HEADER_BLOCK_SIZE, 4);
        recordArchive.storeInt32(this.streamInfo.getIndex());
        recordArchive.storeInt64(this.streamInfo.getOffset());
        recordArchive.storeInt64(this.streamInfo.getLength());
        recordArchive.endRecord();
    }

    /**
     * Closes every summary and forgets the stream. discard below clears the summaries instead of
     * closing them.
     */
    @Override
    public void reset() {
        this.getSummaryManager().closeAll();
        this.resetStreams();
    }

    /**
     * Checks that the block size is at most HEADER_BLOCK_SIZE, that the header size is at least
     * HEADER_SIZE, and that the level count equals this totaller's. Bytes past the 12 read here
     * are skipped, so a header size of 20 skips 8 bytes, and then each level reads its own header.
     */
    private void readHeader(DataInputStream src) throws IOException, TotallerException {
        this.header.blockSize = src.readInt();
        if (this.header.blockSize > HEADER_BLOCK_SIZE) {
            throw new TotallerException("JRC00003608", "", TotallerResources.getFactory(), "FailedToLoadHeaderBlock_WrongSchema");
        } else {
            this.header.headerSize = src.readInt();
            if (this.header.headerSize < SpilledTotaller.Header.HEADER_SIZE) {
                throw new TotallerException("JRC00003609", "", TotallerResources.getFactory(), "FailedToLoadHeaderBlock_WrongSchema");
            } else {
                this.header.levelCount = src.readInt();
                int nLevelCount = this.levels.size();
                if (this.header.levelCount != nLevelCount) {
                    throw new TotallerException("JRC00003610", "", TotallerResources.getFactory(), "FailedToLoadHeaderBlock_WrongNumberOfSpilledLevels");
                } else {
                    int nUnreadHeader = this.header.headerSize - SpilledTotaller.Header.HEADER_SIZE;
                    src.skipBytes(nUnreadHeader);
                    Iterator li = this.levels.iterator();

                    while(li.hasNext()) {
                        SpilledSubtotallerLevel l = (SpilledSubtotallerLevel)li.next();
                        l.readLevelHeader(src);
                    }

                }
            }
        }
    }

    /**
     * Always seeks to dataOffset, so a second call overwrites the first. The level count is taken
     * from the level list before it is written.
     */
    private void writeHeader() throws IOException, TotallerException {
        this.header.levelCount = this.levels.size();
        this.storage.seek(this.dataOffset);
        this.storage.writeInt(this.header.blockSize);
        this.storage.writeInt(this.header.headerSize);
        this.storage.writeInt(this.header.levelCount);
        int nLevelCount = this.levels.size();
        if (this.header.levelCount != nLevelCount) {
            throw new TotallerException("JRC00002130", "", TotallerResources.getFactory(), "FailedToLoadHeaderBlock_WrongNumberOfSpilledLevels");
        } else {
            for(int i = 0; i < nLevelCount; ++i) {
                SpilledSubtotallerLevel l = this.levels.get(i);
                l.writeLevelHeader();
            }

        }
    }

    /**
     * Appends the summary data read from the stream at the end of storage. The offset and length
     * of that range become this totaller's data range.
     */
    private void readData(DataInputStream src) throws IOException {
        CrystalAssert.ASSERT(src != null);
        this.dataOffset = this.storage.length();
        this.storage.seek(this.dataOffset);
        this.getSummaryManager().readAll(src);
        long nEOF = this.storage.length();
        this.dataLength = nEOF - this.dataOffset;
    }

    public void discard() {
        this.getSummaryManager().clearAll();
        this.resetStreams();
    }

    /**
     * A shallow copy: storage, file holder and stream info are shared with the source. The header
     * and each level are new objects, and the levels take this totaller as their owner.
     */
    private void copyFrom(SpilledTotaller it, boolean deepCopy) {
        if (deepCopy) {
            throw new UnsupportedOperationException("not supported yet, might turn on if needed");
        } else {
            this.active = it.active;
            this.storage = it.storage;
            this.dataOffset = it.dataOffset;
            this.dataLength = it.dataLength;
            this.fileHolder = it.fileHolder;
            this.streamInfo = it.streamInfo;
            this.headerWritten = it.headerWritten;
            this.inLittleEndian = it.inLittleEndian;
            this.header = new SpilledTotaller.Header(it.header);
            this.recordCount = it.recordCount;
            this.levels.clear();
            Iterator li = it.levels.iterator();

            while(li.hasNext()) {
                SpilledSubtotallerLevel origLevel = (SpilledSubtotallerLevel)li.next();
                SpilledSubtotallerLevel newLevel = new SpilledSubtotallerLevel(origLevel, this);
                this.levels.add(newLevel);
            }

        }
    }

    /**
     * Every level frees its extra space after all nodes are added and before attachStorage writes
     * the level data.
     */
    public void rebuild(IRecordProvider.ITotallerNodeProvider tnp, DataRandomAccessStorage destination) throws IOException, TotallerException {
        this.addFromProvider(tnp);
        Iterator li = this.levels.iterator();

        while(li.hasNext()) {
            SpilledSubtotallerLevel l = (SpilledSubtotallerLevel)li.next();
            l.freeExtra();
        }

        this.attachStorage(destination);
    }

    /**
     * The provider's getTotalCount picks the level index. Each node is added before its children,
     * so nodes reach each level in depth-first tree order.
     */
    private void addFromProvider(IRecordProvider.ITotallerNodeProvider nodeProvider) throws TotallerException {
        int nLev = nodeProvider.getTotalCount();
        SpilledSubtotallerLevel level = this.getLevel(nLev);
        level.createSpilledSubtotallerFromExternalData(nodeProvider);
        IRecordProvider.ITotallerNodeProvider nextLevel = null;
        int nChild = nodeProvider.getChildCount();

        for(int i = 0; i < nChild; ++i) {
            nextLevel = nodeProvider.getChildNode(i);
            this.addFromProvider(nextLevel);
        }

    }

    protected WorkerProgress getProgress() {
        return this.progress;
    }

    /**
     * Holds three ints written in order, which makes up the 12 bytes of HEADER_SIZE.
     */
    private class Header {
        static final int HEADER_SIZE = 12;
        int blockSize;
        int headerSize;
        int levelCount;

        Header() {
            this.blockSize = SpilledTotaller.HEADER_BLOCK_SIZE;
            this.headerSize = HEADER_SIZE;
            this.levelCount = 0;
        }

        Header(SpilledTotaller.Header it) {
            this.blockSize = it.blockSize;
            this.headerSize = it.headerSize;
            this.levelCount = it.levelCount;
        }
    }
}
