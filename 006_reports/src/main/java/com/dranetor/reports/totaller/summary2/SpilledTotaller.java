/*
 * Stores group summaries in a storage stream and answers subtotal lookups from per-level
 * SummaryBlocks instead of an in-memory tree. apply creates one SummaryBlock per group level.
 * writeGroups then appends, from an InMemoryTotaller, a header block, any cross-tab grids, the
 * group totals and each level's data; load restores the same layout from a reader into a new
 * output stream. Header offsets are stored relative to startOffset, the stream position where this
 * totaller's data begins. Lookups convert between record numbers, absolute entry indexes within a
 * level and per-parent group numbers; getCount stays -1 until writeGroups or load has run.
 */
package com.dranetor.reports.totaller.summary2;

import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.ByteEncoder;
import com.dranetor.reports.common.io.StorageAccessor;
import com.dranetor.reports.common.io.StorageReader;
import com.dranetor.reports.common.io.StorageStream;
import com.dranetor.reports.common.io.StreamDescriptor;
import com.dranetor.reports.common.io.StreamSegments;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.totaller.Grid;
import com.dranetor.reports.totaller.GridCells;
import com.dranetor.reports.totaller.Totaller;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.TotalsSink;
import com.dranetor.reports.totaller.summaries.DetailTotals;
import com.dranetor.reports.totaller.summaries.GroupTree;
import com.dranetor.reports.totaller.summaries.GroupTree2;
import com.dranetor.reports.totaller.summaries.SummaryField;
import com.dranetor.reports.totaller.summaries.TotalsBuilder;
import com.dranetor.reports.totaller.summaries.TotallerContext;
import com.dranetor.reports.totaller.summary.SummaryRegistry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SpilledTotaller extends AbstractEncapsulator {

    /**
     * Passed as partialGroup by getTotal to mean no print-count adjustment; getTotalAt only steps
     * back for values of 0 or more.
     */
    public static final int NONE = -1;

    /**
     * Written into every header; readHeaderBlock rejects a header whose schema version is larger.
     */
    private static final int SCHEMA_VERSION = 0x901;

    static final int DEFAULT_LEVEL = 1;

    static final int BUFFER_SIZE = 100;

    /**
     * One SummaryBlock per group level, filled by apply; the record count of the first entry at
     * index 0 becomes lastRecord.
     */
    List levels = new ArrayList();

    private StorageStream writer = null;

    /**
     * Stream position where this totaller's data starts; header offsets are relative to it, and
     * writeSummary copies from it.
     */
    private long startOffset = 0;

    /**
     * Bytes from startOffset to the end of this totaller's data, set after writing or reloading.
     */
    private long dataLength = 0;

    GridSerializer crossTabManager = null;

    /**
     * Set once the finished header has been written or the data has been loaded, so writeGroups
     * runs its finishing pass only once.
     */
    boolean headerWritten = false;

    private HeaderBlock header = new HeaderBlock();

    /**
     * Total record count taken from the top level; it stays -1 until writeGroups or load sets it.
     */
    int lastRecord = -1;

    // Fixed-size block at the start of the spilled data.
    private class HeaderBlock {

        /**
         * Four shorts (8 bytes), six ints (24), one short (2) and a trailing zero int (4), so 8 +
         * 24 + 2 + 4 = 38.
         */
        static final int HEADER_SIZE = 38;

        int schemaVersion = SCHEMA_VERSION;

        /**
         * Can be larger than HEADER_SIZE on read, in which case the extra bytes are skipped.
         */
        int headerSize = 38;

        int nSpilledLevels = 0;

        /**
         * Zero while there are no map entries. writeHeaderBlock sets 16 otherwise, and
         * readHeaderBlock rejects entries whose size is zero.
         */
        int sizeOfCrossTabMapEntry = 0;

        int nCrossTabMapEntries = 0;

        /**
         * Both reserved fields are read back, but writeHeaderBlock writes zeros in their place.
         */
        int reserved1 = 0;

        int reserved2 = 0;

        int nBytesInGrids = 0;

        /**
         * Here and in gridsOffset, -1 means absent; any other value is relative to startOffset.
         */
        int mapOffset = -1;

        int gridsOffset = -1;

        int crossTabVersion = 0xb00;

        HeaderBlock() {
        }
    }

    SpilledTotaller(GroupTree2 m_root, GridCells m_crossTabMap, SummaryRegistry getGroupTotaller) {
        super(m_root, m_crossTabMap, null, getGroupTotaller);
    }

    /**
     * Each call appends one SummaryBlock per configured group level and binds it back to this
     * totaller.
     */
    public void apply(boolean inRange, GroupPath headerValues) {
        super.apply(inRange, headerValues);
        int iSize = this.getSettings().getGroupCount();
        for (int i = 0; i < iSize; i++) {
            SummaryBlock level = new SummaryBlock(i);
            level.bind(this);
            this.levels.add(level);
        }
    }

    /**
     * Attaches every level's builder to the new stream through the summary registry before any
     * data is read into it.
     */
    private void bindStream(StorageStream stream) {
        this.writer = stream;
        int iSize = this.context.getGroupCount();
        for (int i = 0; i < iSize; i++) {
            TotalsBuilder node = this.context.getBuilder(i);
            this.getGroupTotaller().attachBuilder(node, stream);
        }
    }

    int getLevelCount() {
        return this.levels.size();
    }

    SummaryBlock getLevel(int level) {
        SummaryBlock result = (SummaryBlock) this.levels.get(level);
        return result;
    }

    long getStartOffset() {
        return this.startOffset;
    }

    StorageStream getStream2() {
        return this.writer;
    }

    /**
     * Both bind and start do nothing, because this totaller is filled by writeGroups or load.
     */
    public void bind(ChangeContext record) {
    }

    public void start() throws TotallerException {
    }

    public int getCount() {
        return this.lastRecord;
    }

    /**
     * Group numbers come from getArea for the deepest level. The record's state is then looked up
     * in the deepest SummaryBlock and, if it has checkpoints, narrowed to the checkpoint holding
     * recordNum. The resulting start and end records go to each level from the deepest up, so each
     * level can label where its groups begin or end.
     */
    void fillCache(int recordNum, PendingSegment cache) throws TotallerException {
        cache.setEndGroupLevel(-1);
        cache.setStartGroupLevel(-1);
        cache.setGroupNumbers(this.getArea(this.context.getGroupCount() - 1, recordNum));
        int groupCount = this.levels.size();
        SummaryBlock level = this.getLevel(groupCount - 1);
        SummaryState summary = level.findState(recordNum);
        // A record with no state at the deepest level raises TotallerException.
        if (summary == null) {
            throw new TotallerException(TotallerResources.getFactory(), "Invalid record number");
        }
        if (summary.hasCheckpoints()) {
            summary = level.resolveCheckpoint(summary, recordNum);
        }
        int yesNo = summary.getYesNo();
        int nRecords = summary.getRecordCount();
        int startRecord = summary.getStartRecord();
        int endRecord = startRecord + nRecords - 1;
        cache.setRecordRange(startRecord, yesNo, nRecords);
        for (int i = groupCount; i > 0; i--) {
            level = this.getLevel(i - 1);
            level.addRangeLabels(startRecord, endRecord, cache);
        }
    }

    /**
     * Every level and record is reported as in range.
     */
    public boolean isInRange(int groupLevel, int recordNum) {
        boolean result = true;
        return result;
    }

    public Totaller getTotal(int groupLevel, int recordNum) {
        return this.getTotalAt(groupLevel, recordNum, NONE);
    }

    public Totaller getTotalAt(int groupLevel, int recordNum, int partialGroup) {
        // groupLevel must be below the group count and recordNum not past getCount; an empty
        // totaller gives null.
        if (groupLevel > this.context.getGroupCount() - 1) {
            throw new IllegalArgumentException("Invalid group level specified");
        }
        if (recordNum > this.getCount()) {
            throw new IllegalArgumentException("Invalid print time record number");
        }
        if (this.getCount() == 0) {
            return null;
        }
        int[] outNumbers = new int[groupLevel];
        int rangeStop = 0;
        int currentSubtotal = 0;
        // At each level down to groupLevel, currentSubtotal is the entry this level gives for
        // recordNum. rangeStart is the entry it gives for the rangeStop carried from the level
        // above, or 0 at the first level. Their difference is the group number within the parent,
        // so entries 7 and 4 give group number 3. A currentSubtotal below rangeStart raises
        // IndexOutOfBoundsException.
        for (int i = 1; i <= groupLevel; i++) {
            SummaryBlock level = this.getLevel(i);
            int rangeStart = rangeStop == 0 ? 0 : level.getGroupStart(rangeStop);
            currentSubtotal = level.getGroupStart(recordNum);
            if (currentSubtotal < rangeStart) {
                throw new IndexOutOfBoundsException();
            }
            outNumbers[i - 1] = currentSubtotal - rangeStart;
            rangeStop = level.getGroupEnd(currentSubtotal);
        }
        // With a partialGroup of 0 or more, the entry moves back through getPreviousGroup while
        // its print count exceeds partialGroup. The last group number drops by the same distance:
        // stepping from entry 12 back to 10 lowers it by 2.
        if (partialGroup >= 0) {
            SummaryBlock level = this.getLevel(groupLevel);
            int originalPartialGroup = currentSubtotal;
            // Step back while the entry's print count is above partialGroup.
            while (true) {
                SummaryBlock.Span r = level.getSummaryEntry(currentSubtotal);
                if (r != null && r.getPrintCount() > partialGroup) {
                    currentSubtotal = r.getPreviousGroup();
                } else {
                    break;
                }
            }
            if (currentSubtotal != originalPartialGroup) {
                CrystalAssert.check(currentSubtotal < originalPartialGroup);
                int adjustedCount = outNumbers[groupLevel - 1] - (originalPartialGroup - currentSubtotal);
                outNumbers[groupLevel - 1] = adjustedCount;
            }
        }
        // The returned GroupNode3 holds the absolute entry index plus a path led by the registry
        // key.
        GroupPath groupNumbers = new GroupPath(outNumbers).prepend(
                this.getSummaryRegistryKey());
        GroupNode3 result = new GroupNode3(this, currentSubtotal,
                groupNumbers);
        return result;
    }

    public Totaller getTotalFor(GroupPath groupNumbers) {
        if (this.getCount() == 0) {
            return null;
        }
        // The path is resolved by getTotalEnd to its absolute entry at the path's deepest level.
        int subtotal = this.getTotalEnd(groupNumbers);
        GroupNode3 result = new GroupNode3(this, subtotal, groupNumbers);
        return result;
    }

    /**
     * Reverses the walk in getTotalAt. At each level the start entry of the parent's range is
     * found the same way, and that level's group index, read counting from 1, is added to it. For
     * example, a range start of 4 plus a group index of 3 gives entry 7 at the last level.
     */
    private int getTotalEnd(GroupPath groupNumbers) {
        int rangeStop = 0;
        int rangeStart = 0;
        int currentSubtotal = 0;
        int i = 1;
        int lastLevel = groupNumbers.getGroupLevel();
        SummaryBlock level = null;
        while (i <= lastLevel) {
            level = this.getLevel(i);
            rangeStart = rangeStop == 0 ? 0 : level.getGroupStart(rangeStop);
            currentSubtotal = groupNumbers.getGroupIndex(i);
            rangeStop = level.getGroupEnd(rangeStart + currentSubtotal);
            i++;
        }
        return rangeStart + currentSubtotal;
    }

    /**
     * Follows the same walk as getTotalAt, except that the end found at one level is carried in
     * rangeStart to the next and the path gets no registry key. Indexes are set counting from 1.
     */
    public GroupPath getArea(int groupLevel, int recordNum) {
        if (groupLevel > this.context.getGroupCount() - 1) {
            throw new IllegalArgumentException("Invalid group level specified");
        }
        if (recordNum > this.getCount()) {
            throw new IllegalArgumentException("Invalid print time record number");
        }
        GroupPath groupNumbers = new GroupPath(groupLevel);
        int rangeStart = 0;
        int rangeStop = 0;
        int i = 1;
        SummaryBlock level = null;
        while (i <= groupLevel) {
            level = this.getLevel(i);
            rangeStart = rangeStart == 0 ? 0 : level.getGroupStart(rangeStart);
            rangeStop = level.getGroupStart(recordNum);
            if (rangeStop < rangeStart) {
                throw new IndexOutOfBoundsException();
            }
            groupNumbers.set(i, rangeStop - rangeStart);
            rangeStart = level.getGroupEnd(rangeStop);
            i++;
        }
        return groupNumbers;
    }

    /**
     * Returns null when there is no cross-tab serializer. Otherwise the grid is looked up by
     * level, record number and cross-tab object, as writeSpilledCrossTab stored it under the
     * group's first record.
     */
    public Grid createTotals(int groupLevel, int recordNum, CrossTabObject crossTab) throws TotallerException {
        Grid result = null;
        if (this.crossTabManager == null) {
            return result;
        }
        CrossTabGrid.EntryKey key = new CrossTabGrid.EntryKey(groupLevel,
                recordNum, crossTab);
        result = this.crossTabManager.findGrid(key);
        return result;
    }

    /**
     * A group with checkpoints is resolved at its own start record before its totals go to the
     * sink.
     */
    public void build(GroupPath groupNumbers, TotalsSink sink) throws TotallerException {
        SummaryState summary = null;
        int end = this.getTotalEnd(groupNumbers);
        SummaryBlock summaryBlock = this.getLevel(groupNumbers.getGroupLevel());
        summary = summaryBlock.getState(end);
        if (summary.hasCheckpoints()) {
            summary = summaryBlock.resolveCheckpoint(summary, summary.getStartRecord());
        }
        this.getGroupTotaller().emitTotals(summary, sink);
    }

    /**
     * Creates the grid serializer at most once, and only when the settings contain cross-tabs. Its
     * output wraps getStream2, so the writer must be set first, as writeGroups does.
     */
    private void initCrossTab() {
        if (this.crossTabManager == null
                && this.getSettings().hasCrossTabs()) {
            CrossTabGrid grid = new CrossTabGrid();
            SummaryReportEngine engine = new SummaryReportEngine(
                    this.getSettings(),
                    this.getGroupTotaller());
            this.crossTabManager = new GridSerializer(grid, engine,
                    this.getSettings().getContext());
            this.crossTabManager.setOutput(new StorageAccessor(this.getStream2()));
        }
    }

    /**
     * Appends at the current end of outStream. The header is written early to reserve its bytes,
     * so sumAreaStart lies after it and after the level headers. Cross-tab grids come next and
     * shift the summary area by their length. Group totals follow, then each level from the
     * deepest to the top, given the summary area's offset relative to startOffset.
     */
    void writeGroups(InMemoryTotaller cursorCache, StorageStream outStream) throws IOException, TotallerException {
        this.writer = outStream;
        this.startOffset = this.writer.getLength();
        this.writer.seek(this.startOffset);
        this.initCrossTab();
        this.writeHeaderBlock();
        long sumAreaStart = this.writer.getLength();
        if (this.crossTabManager != null) {
            this.crossTabManager.setVersion(0xb00);
            this.writeCrossTabs(sumAreaStart, cursorCache);
            sumAreaStart += this.crossTabManager.getGridsLength();
        }
        int iCount = this.levels.size();
        this.getGroupTotaller().writeTotals(this.startOffset, this.writer);
        for (int i = iCount - 1; i >= 0; i--) {
            SummaryBlock level = (SummaryBlock) this.levels.get(i);
            level.writeLevel(sumAreaStart - this.startOffset, cursorCache);
        }
        // On the first pass, the levels are finished and the cross-tab entries flushed. The header
        // is then rewritten in place at startOffset with the final counts and offsets.
        if (!this.headerWritten) {
            int nLevels = this.levels.size();
            for (int i = 0; i < nLevels; i++) {
                SummaryBlock level = (SummaryBlock) this.levels.get(i);
                level.finishLevel(cursorCache);
            }
            if (this.crossTabManager != null) {
                this.crossTabManager.flushEntries();
            }
            this.writeHeaderBlock();
            this.headerWritten = true;
        }
        // The writer is left at the end of the data, and lastRecord comes from the top level's
        // first entry.
        long end = this.writer.getLength();
        this.writer.seek(end);
        SummaryBlock topLevel = this.getLevel(0);
        this.lastRecord = topLevel.getRecordCount(0);
        this.dataLength = end - this.startOffset;
    }

    /**
     * Follows the written layout. The header comes first, which may create the cross-tab
     * serializer; grids and totals are then copied into outStream, followed by each level's data
     * and the cross-tab map.
     */
    void load(StorageReader inStream, StorageStream outStream) throws IOException, TotallerException {
        this.bindStream(outStream);
        this.readHeaderBlock(inStream);
        this.writeSpilledData(inStream);
        int iCount = this.levels.size();
        for (int i = 0; i < iCount; i++) {
            SummaryBlock level = (SummaryBlock) this.levels.get(i);
            level.readData(inStream);
        }
        if (this.crossTabManager != null && this.header.nCrossTabMapEntries > 0) {
            this.crossTabManager.readMap(inStream);
        }
        // Marking the header written keeps a later writeGroups from finishing the levels and
        // rewriting the header again.
        this.headerWritten = true;
        SummaryBlock topLevel = this.getLevel(0);
        this.lastRecord = topLevel.getRecordCount(0);
    }

    /**
     * Copies exactly this totaller's bytes, dataLength of them from startOffset, into the
     * destination under the descriptor's identifier.
     */
    void writeSummary(StreamSegments.Destination stm, StreamDescriptor stmDesc) throws IOException {
        StreamSegments.copy(this.writer, this.startOffset, this.dataLength, stm,
                stmDesc.getIdentifier());
    }

    public void finish() {
        this.getGroupTotaller().finishGroups();
    }

    /**
     * Reads fields in the order writeHeaderBlock lays them out. A schema newer than
     * SCHEMA_VERSION, or a level count different from levels.size(), raises TotallerException. The
     * header must be at least 38 bytes and its trailing int zero.
     */
    private void readHeaderBlock(StorageReader inStream) throws IOException, TotallerException {
        this.header.schemaVersion = inStream.readShort();
        if (this.header.schemaVersion > SCHEMA_VERSION) {
            throw new TotallerException(TotallerResources.getFactory(), "FailedToLoadHeaderBlock_WrongSchema");
        }
        this.header.headerSize = inStream.readShort();
        CrystalAssert.check(this.header.headerSize >= 38);
        this.header.nSpilledLevels = inStream.readShort();
        this.header.sizeOfCrossTabMapEntry = inStream.readShort();
        this.header.nCrossTabMapEntries = inStream.readInt();
        this.header.reserved1 = inStream.readInt();
        this.header.reserved2 = inStream.readInt();
        this.header.nBytesInGrids = inStream.readInt();
        this.header.mapOffset = inStream.readInt();
        this.header.gridsOffset = inStream.readInt();
        this.header.crossTabVersion = inStream.readShort();
        int zero = inStream.readInt();
        CrystalAssert.check(zero == 0);
        int nLevels = this.levels.size();
        if (this.header.nSpilledLevels != nLevels) {
            throw new TotallerException(TotallerResources.getFactory(), "FailedToLoadHeaderBlock_WrongNumberOfSpilledLevels");
        }
        // Bytes beyond the 38 known ones are skipped before the per-level headers are read.
        inStream.skip(this.header.headerSize - 38);
        for (int i = 0; i < nLevels; i++) {
            SummaryBlock level = (SummaryBlock) this.levels.get(i);
            level.readHeader(inStream);
        }
        // A header with map entries rebuilds the cross-tab serializer with the stored entry size
        // and restores its map and grids positions.
        if (this.header.nCrossTabMapEntries != 0) {
            if (this.header.sizeOfCrossTabMapEntry == 0) {
                throw new TotallerException(TotallerResources.getFactory(), "headerBlock.nCrossTabMapEntries != 0 while headerBlock.sizeOfCrossTabMapEntry == 0");
            }
            CrossTabGrid grid = new CrossTabGrid(this.header.sizeOfCrossTabMapEntry);
            SummaryReportEngine engine = new SummaryReportEngine(
                    this.getSettings(),
                    this.getGroupTotaller());
            TotallerContext context = this.getSettings().getContext();
            this.crossTabManager = new GridSerializer(grid, engine,
                    context);
            int mapStart = 0;
            int gridsStart = 0;
            CrystalAssert.check(this.header.mapOffset + this.startOffset < 2147483647L);
            // Stored offsets are relative to the start of the spilled data; -1 means absent.
            if (this.header.mapOffset != -1) {
                // For example, a stored mapOffset of 40 with a startOffset of 1000 gives 1040.
                mapStart = this.header.mapOffset
                        + (int) this.startOffset;
            } else {
                mapStart = this.header.mapOffset;
            }
            if (this.header.gridsOffset != -1) {
                gridsStart = this.header.gridsOffset
                        + (int) this.startOffset;
            } else {
                gridsStart = this.header.gridsOffset;
            }
            this.crossTabManager.restore(mapStart, this.header.nCrossTabMapEntries,
                    gridsStart, this.header.nBytesInGrids, this.header.crossTabVersion);
        }
    }

    /**
     * Builds the header from the current state and writes it at startOffset, over whatever was
     * there, then lets each level write its own header. With no cross-tab entries the count is
     * zero and the offsets keep their prior values. Otherwise entries are 16 bytes, and the map
     * and grids positions are stored relative to startOffset.
     */
    private void writeHeaderBlock() throws IOException, TotallerException {
        this.header.nSpilledLevels = this.levels.size();
        if (this.crossTabManager == null
                || this.crossTabManager.getEntryCount() == 0) {
            this.header.nCrossTabMapEntries = 0;
        } else {
            this.header.sizeOfCrossTabMapEntry = 16;
            this.header.nCrossTabMapEntries = this.crossTabManager.getEntryCount();
            long mapStart = this.crossTabManager.getMapStart();
            int gridsStart = (int) this.crossTabManager.getGridsStart();
            CrystalAssert.check(gridsStart >= this.startOffset);
            this.header.mapOffset = (int) (mapStart - this.startOffset);
            // For example, grids at 1500 with a startOffset of 1000 are stored as 500.
            this.header.gridsOffset = gridsStart - (int) this.startOffset;
            this.header.nBytesInGrids = this.crossTabManager.getGridsLength();
        }
        // Shorts take 2 bytes and ints 4; the unused fields are written as zero.
        byte[] header = new byte[this.header.headerSize];
        int pos = 0;
        ByteEncoder.writeShort(this.header.schemaVersion, header, pos);
        pos += 2;
        ByteEncoder.writeShort(this.header.headerSize, header, pos);
        pos += 2;
        ByteEncoder.writeShort(this.header.nSpilledLevels, header, pos);
        pos += 2;
        ByteEncoder.writeShort(this.header.sizeOfCrossTabMapEntry, header, pos);
        pos += 2;
        ByteEncoder.writeInt(this.header.nCrossTabMapEntries, header, pos);
        pos += 4;
        ByteEncoder.writeInt(0L, header, pos);
        pos += 4;
        ByteEncoder.writeInt(0L, header, pos);
        pos += 4;
        ByteEncoder.writeInt(this.header.nBytesInGrids, header, pos);
        pos += 4;
        ByteEncoder.writeInt(this.header.mapOffset, header, pos);
        pos += 4;
        ByteEncoder.writeInt(this.header.gridsOffset, header, pos);
        pos += 4;
        ByteEncoder.writeShort(this.header.crossTabVersion, header, pos);
        pos += 2;
        ByteEncoder.writeInt(0L, header, pos);
        pos += 4;
        // The running position must land exactly on headerSize, which the 38-byte layout above
        // does.
        CrystalAssert.check(pos == this.header.headerSize);
        this.writer.seek(this.startOffset);
        this.writer.write(header);
        int nLevels = this.levels.size();
        if (this.header.nSpilledLevels != nLevels) {
            throw new TotallerException(TotallerResources.getFactory(), "FailedToLoadHeaderBlock_WrongNumberOfSpilledLevels");
        }
        for (int i = 0; i < nLevels; i++) {
            SummaryBlock level = (SummaryBlock) this.levels.get(i);
            level.writeHeader();
        }
    }

    /**
     * Copied data starts at the current end of the output. When cross-tab grids exist,
     * getGridsLength bytes are copied first and the serializer is pointed at the new grids
     * position and output. The group totals are read after them, and dataLength covers both.
     */
    private void writeSpilledData(StorageReader inStream) throws IOException {
        CrystalAssert.check(inStream != null);
        this.startOffset = this.writer.getLength();
        this.writer.seek(this.startOffset);
        if (this.crossTabManager != null
                && this.crossTabManager.getGridsStart() != -1) {
            this.crossTabManager.setGridsStart(this.startOffset);
            byte[] data = new byte[this.crossTabManager.getGridsLength()];
            inStream.read(data);
            this.writer.write(data);
            this.crossTabManager
                    .setOutput(new StorageAccessor(this.writer));
        }
        this.getGroupTotaller().readTotals(inStream);
        this.dataLength = this.writer.getLength() - this.startOffset;
    }

    /**
     * Grids start right after the header area. For each level whose builder has trees, the
     * subtotals are written and then every group at that level is visited: an all-zero path of i
     * entries finds the first group, and getNext walks the rest. The grids length then spans
     * everything written since sumAreaStart, subtotals included, before the grids are closed.
     */
    private void writeCrossTabs(long sumAreaStart, InMemoryTotaller cursorCache) throws TotallerException {
        this.crossTabManager.setGridsStart(sumAreaStart);
        NodeCursor cursor = null;
        TotalsBuilder node = null;
        int iCount = cursorCache.getSettings().getGroupCount();
        for (int i = 0; i < iCount; i++) {
            node = this.context.getBuilder(i);
            if (node.getTreeCount() != 0) {
                this.writeSubtotals(node);
                int[] inputArr = new int[i];
                GroupPath groupNumbers = new GroupPath(inputArr);
                cursor = (NodeCursor) cursorCache.getTotalFor(groupNumbers);
                while (cursor != null) {
                    this.writeSpilledCrossTabs(cursor);
                    cursor = (NodeCursor) cursor.getNext();
                }
            }
        }
        try {
            this.crossTabManager.setGridsLength((int) (this
                    .getStream2().getLength() - sumAreaStart));
        } catch (IOException ex) {
            throw new TotallerException(TotallerResources.getFactory(),
                    "Failed to setNBytesInGrids for firstPassCrossTabManager",
                    ex);
        }
        this.crossTabManager.closeGrids();
    }

    /**
     * Each grid slot of the group is fetched with creation allowed, and empty slots are skipped.
     * An entry is keyed by the group's level and first record, and the group's record count is
     * stored as index.
     */
    private void writeSpilledCrossTabs(NodeCursor cursor) throws TotallerException {
        boolean createGrid = true;
        int iLimit = cursor.getGridCount();
        for (int i = 0; i < iLimit; i++) {
            CrossTabData grid = (CrossTabData) cursor.getGrid(i, createGrid);
            if (grid != null) {
                int groupLevel = cursor.getGroupLevel();
                int recordNumber = cursor.getStartRecord(false);
                int index = cursor.getRecordCount();
                CrossTabObject crossTab = (CrossTabObject) grid.getReportObject();
                try {
                    this.writeSpilledCrossTab(groupLevel, recordNumber,
                            index, crossTab, grid);
                } catch (IOException ex) {
                    throw new TotallerException(
                            TotallerResources.getFactory(),
                            "Failed to createSpilledCrossTabs", ex);
                }
            }
        }
    }

    /**
     * gridLength is measured before the write, so it holds this grid's offset from the grids
     * start: a stream length of 5120 with grids starting at 5000 gives 120. After the write, the
     * total grids length is updated.
     */
    private void writeSpilledCrossTab(int groupLevel, int recordNumber, int index, CrossTabObject crossTab, CrossTabData grid) throws IOException, TotallerException {
        CrystalAssert.check(crossTab.canSpill());
        if (grid == null) {
            return;
        }
        long gridStart = this.crossTabManager.getGridsStart();
        CrystalAssert.check(gridStart != -1L);
        int gridLength = (int) (this.writer.getLength() - gridStart);
        this.crossTabManager.writeGrid(grid);
        CrossTabGrid.EntryKey key = new CrossTabGrid.EntryKey(
                groupLevel, recordNumber, crossTab);
        this.crossTabManager.addEntry(key, grid, index, gridLength);
        this.crossTabManager.setGridsLength((int) (this.writer.getLength() - gridStart));
    }

    /**
     * Only trees that have totals are written, with their detail totals first and then each
     * summary field in order.
     */
    private void writeSubtotals(TotalsBuilder node) {
        int count = node.getTreeCount();
        for (int i = 0; i < count; i++) {
            GroupTree builder = node.getTree(i);
            if (builder.hasTotals()) {
                DetailTotals details = builder.getDetails();
                this.getGroupTotaller().writeDetails(details, this.writer);
                int summCount = builder.getFieldCount();
                for (int j = 0; j < summCount; j++) {
                    SummaryField field = builder.getField(j);
                    this.getGroupTotaller().writeSummaryField(field, this.writer);
                }
            }
        }
    }

}
