/*
 * Keeps the subtotal group levels and cross-tab grids of a totaller whose data lives in a spill
 * file, and answers group and node lookups from them. writeAll builds each level's groups from a
 * sink and then appends a block at the end of the file. The block holds a placeholder header,
 * cross-tab grids, summaries, level state and the grid map, and the header is then rewritten with
 * the final offsets. readFrom does the reverse: header, grids and summaries copied into the file,
 * then level state. reset must run first, since it alone fills the level list that every other
 * method indexes.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.BufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEDataInputStream;
import com.jalrolor.reports.common.filemanagement.LERawData;
import com.jalrolor.reports.common.filemanagement.PmtFileHolder;
import com.jalrolor.reports.common.filemanagement.StreamBuilder;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.IDataSource;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.IRecordProvider;
import com.jalrolor.reports.totaller.IFetchGroupConditionFieldValue;
import com.jalrolor.reports.totaller.IFetchGroupName;
import com.jalrolor.reports.totaller.IGridFieldValues;
import com.jalrolor.reports.totaller.IStoreSummaryValue;
import com.jalrolor.reports.totaller.ITotaller;
import com.jalrolor.reports.totaller.ITotallerNode;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.TotallerResources;
import com.jalrolor.reports.totaller.ValueGridKey;
import com.jalrolor.reports.totaller.summaries.SummaryManager;
import com.jalrolor.reports.totaller.totallerinfo.CrossTabGroupSubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.CrossTabSubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.CrossTabTotallerInfo;
import com.jalrolor.reports.totaller.totallerinfo.SpilledValueGridInfo;
import com.jalrolor.reports.totaller.totallerinfo.SubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.TotallerInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A totaller whose process and finish do nothing. Its groups and grids come only from spilling
 * another totaller (writeAll), from node and grid providers (writeFromProviders), or from reading
 * a spilled block (readFrom).
 */
public class SpillableTotaller extends AbstractTotaller
{
    
    /**
     * Sentinel -1, used both as recordCount before any block is written or read and as the start
     * and end values a level map is reset to in loadRecord.
     */
    public static final int NO_LEVEL = -1;

    /**
     * Written into every header; readHeader rejects a block whose stored version is greater than
     * this.
     */
    private static final int SCHEMA_VERSION = 2_305;

    static final int DEFAULT_FLAG = 0x1;

    static final int MAX_SPILL_LEVELS = 100;

    // internal state
    List levels = new ArrayList();

    /**
     * The spill file. It is set by writeSubtotals or writeWithProvider, and ensureCrossTab and
     * readBlock read it through getFile or directly.
     */
    private BufferedRandomAccessFile file = null;
    /**
     * File length at the moment this block began; header offsets are stored relative to it.
     */
    private long blockOffset = 0;
    /**
     * Total bytes of this block, from blockOffset to the file end after writing or reading;
     * writeStream copies exactly this range.
     */
    private long blockLength = 0;

    /**
     * Stays null until ensureCrossTab (only when the info has output totals) or readHeader (only
     * when the header lists cross-tab entries) creates it; getKeys and getGridFieldValues then
     * return an empty set or null.
     */
    SpilledValueGridManagerImpl crossTabStore = null;

    // tracks whether the level state and header have already been written once,
    // so that they are not written a second time.
    boolean headerWritten = false;

    /**
     * One header object reused across writes, so fields not refreshed by writeHeader keep their
     * previous values.
     */
    private FileHeader header = new FileHeader();

    /**
     * Number of records at level 0; set after each write or read from
     * getLevel(0).getRangeLevel(0), and NO_LEVEL until then, so getNodeCount returns -1 before
     * that.
     */
    int recordCount = NO_LEVEL;


    // package access constructor
    SpillableTotaller(TotallerInfo info, IFetchGroupName groupNameFetcher, SummaryManager manager, IFetchGroupConditionFieldValue fetchGroupCondFieldValues)
    {
        // The third superclass argument is passed as null for this totaller.
        super(info, groupNameFetcher, null, manager, fetchGroupCondFieldValues);
    }

    @Override
    public void reset(boolean contentRegion, GroupPath lastGroupPath)
    {
        // Clears and rebuilds the levels: one SubtotalSavedData per subtotal, numbered by its
        // index and attached to this totaller so it can reach the file and block offset.
        super.reset(contentRegion, lastGroupPath);
        levels.clear();
        int nLevels = getInfo().getSubtotalCount();
        for (int i=0; i<nLevels; i++)
        {
            SubtotalSavedData level = new SubtotalSavedData(i);
            level.attach(this);
            levels.add(level);
        }
    }


    // spill writing methods 

    private void writeSubtotals(BufferedRandomAccessFile file)
    {
        // Storing the file here matters on the read path: readFrom calls this before readBlock,
        // which reads this.file's length to place the new block.
        this.file = file;

        int nGroupLevels = totallerInfo.getSubtotalCount();
        for (int levelIndex=0;levelIndex<nGroupLevels;levelIndex++)
        {
            SubtotalInfo subtotal = totallerInfo.getSubtotal(levelIndex);
            // Writes the summary definitions of every subtotal level in level order, from 0
            // upward.
            getSummaryManager().writeSummaries(subtotal,file);
        }         
    }


    // package access accessors 

    int levelCount()
    {
        return levels.size();
    }

    SubtotalSavedData getLevel(int levelidx)
    {
        return (SubtotalSavedData) levels.get(levelidx);
    }

    long getBlockOffset()
    {
        return blockOffset;
    }

    BufferedRandomAccessFile getFile()
    {
        return file;
    }


    //
    // Totaller interface 
    //

    public void process(IFetchFieldValues fieldReader)
    {
    }

    public void finish() throws TotallerException
    {
    }

    public int getNodeCount()
    {
        // Returns recordCount, so callers see -1 until a block has been written or read.
        return recordCount;
    }

    /**
     * Fills a range record for one record number. The deepest level finds the group range holding
     * the record, and a range with flag one is narrowed by findRangeFor to the range that holds
     * the record. Every level, deepest first, then visits the records of that range.
     */
    @Override
    void loadRecord(int recordNumber, RangeRecordFiller levelMap)
        throws TotallerException
    {
        // reset the level fields before filling in the map.
        levelMap.setStartValue(NO_LEVEL);
        levelMap.setEndValue(NO_LEVEL);
        levelMap.setPath(getGroupPath(totallerInfo.getSubtotalCount() - 1, recordNumber));

        SubtotalSavedData level;
        RecordGroup range, group;
        int thisGroup, firstRecord, groupSize;

        int nLevels = levels.size();
        level = getLevel(nLevels - 1);
        range = level.findGroupRange(recordNumber);
        // No range at the deepest level means the record number lies outside every stored group.
        if (range == null)
        {
            throw new TotallerException(TotallerResources.getFactory(), "Invalid record number");
        }

        group = range;
        if (group.isFlagOne())
        {
            group = level.findRangeFor(group, recordNumber);
        }

        thisGroup = group.getFlagBits();
        groupSize = group.getCount();
        firstRecord = group.getStart();
        // now fill in the maps.
        levelMap.setRange(firstRecord, thisGroup, groupSize);

        // Inclusive end of the range; for example start 10 and count 5 give last record 14.
        int lastRecord = firstRecord + groupSize - 1;
        // Walks from the deepest level down to level 0, each level seeing the same record
        // interval.
        for (int level_i = nLevels; level_i>0; level_i--)
        {
            level = getLevel(level_i-1);
            level.visitRecords(firstRecord, lastRecord, levelMap);
        }
    }


    //
    // ITotaller 
    //

    public boolean hasNode(int section, int relativeRecord)
    {        
        // Always answers true, whatever section and record are asked for.
        return true;
    }

    public ITotallerNode getNode(int groupLevel, int printRecord)
    {
        // An evalRecord of -1 skips the eval-record adjustment in getNodeAt.
        return getNodeAt(groupLevel, printRecord, -1);
    }

    /**
     * Builds a node for the group at groupLevel that holds printRecord, optionally moved back to
     * the summary node that starts at or before evalRecord. A printRecord equal to the node count
     * passes the check, and only a count of exactly 0 returns null.
     */
    public ITotallerNode getNodeAt(int groupLevel, int printRecord, int evalRecord)
    {
        if (groupLevel > totallerInfo.getSubtotalCount() - 1)
        {
            throw new IllegalArgumentException("Invalid group level specified");
        }
        if (printRecord > getNodeCount())
        {
            throw new IllegalArgumentException("Invalid print time record number");
        }
        if (getNodeCount() == 0)
        {
            return null;
        }

        int[] indices;
        indices = new int[groupLevel];
        RecordGroup range = null;
        int prevCount = 0;
        int index = 0;
        int base = 0;
        SubtotalSavedData level;
        int newIdx;

        // Walks levels 1 to groupLevel; level 0 is never visited, so groupLevel 0 gives an empty
        // index array and index 0. Each index is made relative to base, the start found for the
        // previous level's range size; for example base 3 and start 5 store index 2. The range
        // size at this level becomes the key for the next level.
        for (int i=1; i<=groupLevel; i++)
        {
            level = getLevel(i);
            base = (prevCount==0 ? 0 : level.getGroupStart(prevCount));
            index = level.getGroupStart(printRecord);
            // A start before its parent's base means the record is not under that parent, so the
            // walk stops with an exception.
            if (index < base)
            {
                throw new IndexOutOfBoundsException();
            }
            indices[i-1] = index-base;
            newIdx = level.getRangeSize(index);
            prevCount = newIdx;
        }

        ITotallerNode node = null;
        // Follows parent indices at groupLevel while a summary node exists whose first record is
        // after evalRecord. It stops at the first node starting at or before evalRecord, or when
        // no node is left.
        if (evalRecord >= 0)
        {
            // we need to create a range corresponding to evalRecord.
            // if it exists
            SubtotalSavedData.RangeInfo evalRange;
            int save = index;
            level = getLevel(groupLevel);
            while ((evalRange=level.getSummaryNode(index)) != null)
            {
                if (evalRange.getFirst() <= evalRecord)
                {
                    break;
                }
                index = evalRange.getParentIndex();
            }
            // Moving from index 7 back to 5, for example, lowers the last path index by 2, keeping
            // the path in step with the node index.
            if (index != save)
            {
                CrystalAssert.assertTrue(index < save);
                indices[groupLevel-1] -= save - index;
            }
        }

        // The computed indices are combined, through add, with the path returned by the
        // no-argument getGroupPath.
        GroupPath path = new GroupPath(indices).add(getGroupPath());
        node = new GroupNode2(this, index, path);
        return node;
    }

    /**
     * Resolves a group path to its record index with recordIndexOf; returns null while the node
     * count is 0.
     */
    public ITotallerNode findNode(GroupPath groupPath)
    {
        int index;

        if (getNodeCount() == 0)
        {
            return null;
        }
        index = recordIndexOf(groupPath);
        return new GroupNode2(this, index, groupPath);
    }

    /**
     * The inverse of getGroupPath. At each level 1 to path length, the path index is added to the
     * base for the previous level's range size; for example base 4 and path index 2 give index 6.
     * An empty path returns 0.
     */
    private int recordIndexOf(GroupPath groupPath)
    {
        int i;
        SubtotalSavedData level;
        int base;
        int index = 0;
        int ix = 0;

        int max_level = groupPath.getLength();
        int			prevCount = 0;
        base = 0; ix = 0; index = 0;
        for (i=1; i<=max_level; i++)
        {
            level = getLevel(i);
            base = (prevCount==0 ? 0 : level.getGroupStart(prevCount));
            ix = groupPath.getIndex(i);
            index = base + ix;
            prevCount = level.getRangeSize(index);
        }
        return index;
    }

    /**
     * Same level walk as getNodeAt without the eval-record step, writing each relative index into
     * the path by 1-based level.
     */
    public GroupPath getGroupPath(int groupLevel, int printRecord)
    {
        if (groupLevel > totallerInfo.getSubtotalCount() - 1)
        {
            throw new IllegalArgumentException("Invalid group level specified");
        }
        if (printRecord > getNodeCount())
        {
            throw new IllegalArgumentException("Invalid print time record number");
        }

        RecordGroup range = null;
        int prevCount = 0;
        int index = 0;
        int base = 0;
        SubtotalSavedData level;
        int newIdx;
        int i;

        GroupPath path = new GroupPath(groupLevel);
        for (i=1; i<=groupLevel; i++)
        {
            level = getLevel(i);
            base = (prevCount==0 ? 0 : level.getGroupStart(prevCount));
            index = level.getGroupStart(printRecord);
            if (index < base)
            {
                throw new IndexOutOfBoundsException();
            }
            path.setIndex(i, index-base);
            newIdx = level.getRangeSize(index);
            prevCount = newIdx;
        }

        return path;
    }

    // Cross-tab grids and summaries 

    public Collection<ValueGridKey> getKeys(IDataSource formulaFieldReader) throws TotallerException
    {
        // Without a cross-tab store there are no grids, so no keys.
        if (crossTabStore==null)
        {
            return Collections.emptySet();
        }
        else
        {
            return crossTabStore.getKeys(formulaFieldReader);
        }
    }

    public IGridFieldValues getGridFieldValues(int groupLevel, int groupRecordNumber, CrossTabObject ctDef) throws TotallerException
    {
        IGridFieldValues result = null;

        if (crossTabStore!=null)
        {
            // Grids are keyed by group level, group record number and cross-tab definition, the
            // same triple writeCrossTabEntry uses when it stores them.
            final ValueGridMap.GridFieldKey mapKey = new ValueGridMap.GridFieldKey(groupLevel, groupRecordNumber, ctDef);
            result = crossTabStore.get(mapKey);
        }

        return result;
    }

    public void storeSummaryValue(GroupPath groupPath, IStoreSummaryValue summaryValue) throws TotallerException
    {
        // the summary is written to the range at the last level of the path.
        int index = recordIndexOf(groupPath);
        // The path length is used directly as the level index into levels.
        int level = groupPath.getLength();
        SubtotalSavedData levelData = getLevel(level);
        RecordGroup group = levelData.getGroupRange(index);

        // the group path points to an intermediate level.. find the summary range
        // which contains the last value.
        if (group.isFlagOne())
        {
            group = levelData.findRangeFor(group, group.getStart());
        }

        getSummaryManager().storeSummary(group, summaryValue);
    }


    /**
     * Creates the cross-tab store only once and only when the info has output totals. It wraps the
     * current file, so the file must already be set, which writeWithProvider does before calling
     * it.
     */
    private void ensureCrossTab()
    {
        if (crossTabStore==null &&
            getInfo().hasOutputTotals())
        {
            ValueGridMap gridMap = new ValueGridMap();
            CrossTabValueGridCreator ucs = new CrossTabValueGridCreator(getInfo(), getSummaryManager());
            crossTabStore = new SpilledValueGridManagerImpl(
                gridMap,
                ucs,
                getInfo().getSpilledValueGrid()
                );
            crossTabStore.attachFile(new LEBufferedRandomAccessFile(getFile()));
        }
    }

    //
    // spillable file IO methods follow.

    void writeAll(RootSubtotaller sink, BufferedRandomAccessFile file)
        throws IOException, TotallerException
    {
        // Groups are built from the sink before writeTo, because writeTo saves each level's state.
        writeLevels(sink);
        writeTo(sink, file);
    }

    private void writeLevels(RootSubtotaller sink) throws IOException, TotallerException
    {
        // Write the levels in reverse order.
        int level;
        // Groups are built from the deepest level down to level 0.
        for (level = levels.size()-1; level>=0; level--)
        {
            SubtotalSavedData writer = (SubtotalSavedData) levels.get(level);
            writer.buildGroups(sink);
        }
    }


    void writeTo(RootSubtotaller sink, BufferedRandomAccessFile file) 
        throws IOException, TotallerException
    {
        // A null grid provider makes writeWithProvider take cross-tab grids from the sink's nodes.
        writeWithProvider(sink, null, file);
    }

    /**
     * Appends one block at the current end of the file. A first header is written as a placeholder
     * and grids and summaries follow. Level state and the grid map are written only on the first
     * call for this totaller, and then the header is rewritten with the now-known offsets.
     */
    void writeWithProvider(RootSubtotaller sink, IRecordProvider.IValueGridProvider gridProvider, BufferedRandomAccessFile file) 
        throws IOException, TotallerException
    {
        this.file = file;
        blockOffset = this.file.length();
        this.file.seek(blockOffset);
        ensureCrossTab();

        writeHeader();
        // Without a provider the sink's nodes are walked; with one, this totaller's own levels are
        // walked and grid values come from the provider. With both null, writeCrossTabs writes
        // nothing.
        if (gridProvider==null)
        {
            writeCrossTabs(sink, gridProvider);
        }
        else
        {
            // generate the crosstabs from our state! 
            writeCrossTabs(this, gridProvider);
        }
        getSummaryManager().writeAll(this.file);
        if (!headerWritten)
        {
            int nLevels = levels.size();
            for (int levelIndex=0; levelIndex<nLevels; levelIndex++)
            {
                SubtotalSavedData level = (SubtotalSavedData) levels.get(levelIndex);
                level.writeState(sink);
            }
            // write out the cross-tab index when there was a source
            // to build the cross-tabs from.
            if (crossTabStore!=null && (sink!=null||gridProvider!=null))
            {
                crossTabStore.writeGridMap();
            }
            // Rewritten now that the store's record count and positions are final; writeHeader
            // seeks back to blockOffset, so the file must then be moved to its end again.
            writeHeader();
            headerWritten = true;
        }
        // writeHeader leaves the position just after the header, so the file is positioned back at
        // its end before the length is taken.
        long end = this.file.length();
        this.file.seek(end);
        this.recordCount = getLevel(0).getRangeLevel(0);
        this.blockLength = end - this.blockOffset;
    }


    /**
     * Order matters. writeSubtotals sets the file that readBlock measures, and readHeader creates
     * the cross-tab store whose spill count tells readBlock how many grid bytes to copy. Level
     * state is read in level order, matching the write order, and then the grid map only if the
     * header listed entries.
     */
    void readFrom(LEDataInputStream inputStream, BufferedRandomAccessFile file) 
        throws IOException, TotallerException
    {
        writeSubtotals(file);
        readHeader(inputStream);

        readBlock(inputStream);

        int nLevels = levels.size();
        for (int levelIndex=0; levelIndex<nLevels; levelIndex++)
        {
            SubtotalSavedData level = (SubtotalSavedData) levels.get(levelIndex);
            level.readState(inputStream);
        }

        if (crossTabStore!=null && header.crossTabEntries > 0)
        {
            crossTabStore.readFrom(inputStream);
        }
        // Marking the header written stops a later writeWithProvider from saving level state and
        // the grid map again.
        headerWritten = true;
        this.recordCount = getLevel(0).getRangeLevel(0);
    }



    void writeStream(StreamBuilder.StreamOptions options, PmtFileHolder originalFileHolder) throws IOException
    {
        // Passes this block's byte range, the options and the holder's file to StreamBuilder.
        StreamBuilder.writeEncodedRange(file, blockOffset, blockLength, options, originalFileHolder.getFile());
    }



    /**
     * Resets the summary writer.
     */
    @Override
    public void clear()
    {
        // Only the summary manager is reset; the levels, cross-tab store and block offsets are
        // kept.
        getSummaryManager().resetAll();
    }


    /* 
     * private helpers 
     */

    private void readHeader(LEDataInputStream inputStream) throws IOException, TotallerException
    {
        // Fields are read in the same order and widths writeHeader puts them in the buffer.
        header.schemaVersion = inputStream.readShort();
        if (header.schemaVersion > SCHEMA_VERSION)
        {
            throw new TotallerException(TotallerResources.getFactory(), "FailedToLoadHeaderBlock_WrongSchema");
        }
        header.headerSize = inputStream.readShort();
        // A header may be larger than the known fields but not smaller.
        CrystalAssert.assertTrue(header.headerSize >= FileHeader.HEADER_SIZE);
        header.levelCount = inputStream.readShort();
        header.entrySize = inputStream.readShort();
        header.crossTabEntries = inputStream.readInt();
        header.reserved1 = inputStream.readInt();
        header.reserved2 = inputStream.readInt();
        header.gridsOffset = inputStream.readInt();
        header.crossTabOffset = inputStream.readInt();
        header.crossTabGridsOffset = inputStream.readInt();
        header.trailer = inputStream.readShort();
        // The last four bytes are the zero word writeHeader always puts at the end.
        CrystalAssert.assertTrue(inputStream.readInt() == 0);

        int nLevels = levels.size();
        // The block must have been written with as many levels as reset created here.
        if (header.levelCount != nLevels)
        {
            throw new TotallerException(TotallerResources.getFactory(),
                "FailedToLoadHeaderBlock_WrongNumberOfSpilledLevels");
        }
        // skip any header bytes beyond the known fields
        inputStream.skipBytes(header.headerSize - FileHeader.HEADER_SIZE);
        // Each level's own header follows the block header, in level order.
        for (int levelIndex=0; levelIndex<nLevels; levelIndex++)
        {
            ((SubtotalSavedData) levels.get(levelIndex)).readHeader(inputStream);
        }

        // Entries without an entry size cannot be laid out, so the block is rejected before a grid
        // map is built from the size.
        if (header.crossTabEntries != 0)
        {
            if (header.entrySize == 0)
            {
                throw new TotallerException(TotallerResources.getFactory(),
                    "headerBlock.nCrossTabMapEntries != 0 while headerBlock.sizeOfCrossTabMapEntry == 0");
            }
            ValueGridMap gridMap = new ValueGridMap(header.entrySize);
            CrossTabValueGridCreator ucs = new CrossTabValueGridCreator(getInfo(), getSummaryManager());
            SpilledValueGridInfo gridInfo = getInfo().getSpilledValueGrid();
            crossTabStore = new SpilledValueGridManagerImpl(gridMap, ucs, gridInfo);

            CrystalAssert.assertTrue(header.crossTabOffset + blockOffset < Integer.MAX_VALUE);
            // stored offsets are relative to this block
            int crossTabPos;
            // A stored -1 marks an absent offset and is passed on unchanged; any other value has
            // blockOffset added.
            if (header.crossTabOffset != -1)
            {
                crossTabPos = header.crossTabOffset + (int) blockOffset;
            }
            else
            {
                crossTabPos = header.crossTabOffset;
            }
            int gridsPos;
            if (header.crossTabGridsOffset != -1)
            {
                gridsPos = header.crossTabGridsOffset + (int) blockOffset;
            }
            else
            {
                gridsPos = header.crossTabGridsOffset;
            }
            crossTabStore.addRange(crossTabPos, header.crossTabEntries, gridsPos, header.gridsOffset, header.trailer);
        }
    }

    /**
     * Fills the header from the current state and writes it at blockOffset, followed by each
     * level's header. Offsets are stored relative to the block; for example blockOffset 1000 and a
     * map at 1500 give crossTabOffset 500.
     */
    private void writeHeader() throws IOException, TotallerException
    {
        header.levelCount = levels.size();
        if (crossTabStore != null && crossTabStore.getRecordCount() != 0)
        {
            // Map entries are recorded as 16 bytes each whenever the store has records.
            header.entrySize = 16;
            header.crossTabEntries = crossTabStore.getRecordCount();
            long mapStart = crossTabStore.getFilePosition();
            int gridStart = (int) crossTabStore.getSpilledBytes();
            CrystalAssert.assertTrue(gridStart >= blockOffset);
            header.crossTabOffset = (int) (mapStart - blockOffset);
            header.crossTabGridsOffset = gridStart - (int) blockOffset;
            header.gridsOffset = crossTabStore.getSpillCount();
        }
        else
        {
            // Only the entry count is cleared; offsets and entry size keep whatever the reused
            // header held.
            header.crossTabEntries = 0;
        }

        // Layout: four shorts (8 bytes), six ints (24), the trailer short (2) and a zero int (4),
        // totalling 38, which the assertion checks against headerSize. Both reserved ints are
        // always written as 0.
        byte[] buffer = new byte[header.headerSize];
        int offset = 0;
        LERawData.putShort(header.schemaVersion, buffer, offset);
        offset += 2;
        LERawData.putShort(header.headerSize, buffer, offset);
        offset += 2;
        LERawData.putShort(header.levelCount, buffer, offset);
        offset += 2;
        LERawData.putShort(header.entrySize, buffer, offset);
        offset += 2;
        LERawData.putLongAsInt((long) header.crossTabEntries, buffer, offset);
        offset += 4;
        LERawData.putLongAsInt(0L, buffer, offset);
        offset += 4;
        LERawData.putLongAsInt(0L, buffer, offset);
        offset += 4;
        LERawData.putLongAsInt((long) header.gridsOffset, buffer, offset);
        offset += 4;
        LERawData.putLongAsInt((long) header.crossTabOffset, buffer, offset);
        offset += 4;
        LERawData.putLongAsInt((long) header.crossTabGridsOffset, buffer, offset);
        offset += 4;
        LERawData.putShort(header.trailer, buffer, offset);
        offset += 2;
        LERawData.putLongAsInt(0L, buffer, offset);
        offset += 4;
        CrystalAssert.assertTrue(offset == header.headerSize);

        // Seeks back to blockOffset each time, so the second call overwrites the placeholder
        // header from the first.
        this.file.seek(blockOffset);
        this.file.write(buffer);

        int nLevels = levels.size();
        if (header.levelCount != nLevels)
        {
            throw new TotallerException(TotallerResources.getFactory(),
                "FailedToLoadHeaderBlock_WrongNumberOfSpilledLevels");
        }
        for (int levelIndex=0; levelIndex<nLevels; levelIndex++)
        {
            ((SubtotalSavedData) levels.get(levelIndex)).writeHeader();
        }
    }

    private void readBlock(LEDataInputStream inputStream) throws IOException
    {
        CrystalAssert.assertTrue(inputStream != null);
        // The copied block starts at the current file end, like a written block.
        blockOffset = file.length();
        file.seek(blockOffset);
        // Grids are copied only when a store exists and its spilled-bytes value is not -1.
        if (crossTabStore != null && crossTabStore.getSpilledBytes() != -1L)
        {
            // copy the grids into our file at the start of this block
            crossTabStore.setSpillLimit(blockOffset);
            int remaining = crossTabStore.getSpillCount();
            if (remaining < 0)
            {
                throw new IOException("Invalid grids size");
            }
            // copy in bounded chunks so that the size stored in the header
            // is backed by actual data in the stream
            byte[] grids = new byte[Math.min(remaining, 8192)];
            while (remaining > 0)
            {
                if (grids.length > remaining)
                {
                    grids = new byte[remaining];
                }
                inputStream.readFully(grids);
                file.write(grids);
                remaining -= grids.length;
            }
            // The store is attached to the file only after the grids are in it.
            crossTabStore.attachFile(new LEBufferedRandomAccessFile(file));
        }
        getSummaryManager().readAll(inputStream);
        // Includes the copied grids and the summaries read just before.
        blockLength = file.length() - blockOffset;
    }

    // the header block written at the start of each spilled block
    private class FileHeader
    {
        /**
         * Size in bytes of the known fields, matching the layout writeHeader builds.
         */
        final static int HEADER_SIZE    = 38;

        int schemaVersion = SCHEMA_VERSION;
        int headerSize = HEADER_SIZE;
        int levelCount = 0;
        int entrySize = 0;
        int crossTabEntries = 0;
        int reserved1 = 0;
        int reserved2 = 0;
        int gridsOffset = 0;
        /**
         * -1 in either offset means absent; readHeader passes -1 through without adding
         * blockOffset.
         */
        int crossTabOffset = -1;
        int crossTabGridsOffset = -1;

        /**
         * Written and read back unchanged; readHeader hands it to the store's addRange.
         */
        int trailer = 0x0b00;
    }


    // private +ve file offsets are always adjusted to be offset from the beginning
    // of the file, not the last layer, and need to be converted to relative offsets 
    // (relative to this layer) before being written to the header or block data.
    private void writeCrossTabs(
        ITotaller sink,
        IRecordProvider.IValueGridProvider gridProvider
        ) throws IOException, TotallerException
    {
        // Writes nothing without a store or without a source of grids.
        if (crossTabStore==null||(sink==null&&gridProvider==null))
        {
            return;
        }
        // initialize grid data state 
        final long gridOffset = this.file.length();
        crossTabStore.discard(2_816);
        crossTabStore.setSpillLimit(gridOffset);

        int nLevels, level;
        SubtotalInfo subtotal;
        int nCrossTabs;

        // The level count comes from the sink's info, while each subtotal is fetched from this
        // totaller's info.
        nLevels = sink.getInfo().getSubtotalCount();
        for (level=0; level<nLevels; level++)
        {
            subtotal = totallerInfo.getSubtotal(level);
            nCrossTabs = subtotal.getCrossTabCount();
            if (nCrossTabs==0)
            {
                continue;
            }

            // Summary definitions of the level's cross-tabs are written before that level's grids.
            writeSubtotalInfo(subtotal);
            // An all-zero path of length level finds the first node at that level, and its
            // siblings are then followed until null.
            final int [] indices = new int[level];
            for (ITotallerNode current = sink.findNode(new GroupPath(indices));
                 current != null;
                 current = current.getNextSibling())
            {
                writeNode(gridProvider, current);
            }
        }
        try 
        {
            // The grid area size is the number of bytes appended since gridOffset; a failure here
            // is rethrown as a TotallerException.
            crossTabStore.setGridsSize((int) (this.file.length() - gridOffset));
        }
        catch (IOException e)
        {
            throw new TotallerException(TotallerResources.getFactory(), "Failed to setNBytesInGrids for firstPassCrossTabManager", e);
        }
        crossTabStore.flush();
    }

    private void writeNode(
      IRecordProvider.IValueGridProvider gridProvider, 
      ITotallerNode current) throws IOException, TotallerException
    {
        final TotallerTreeNode node;

        // Without a provider, the node must be a TotallerTreeNode holding its own grids, which are
        // spilled as they are.
        if (gridProvider==null)
        {
            node = (TotallerTreeNode) current;
            writeSpilledNode(node);
            return;
        }

        // we've been passed a value grid to get the field values from, so we need
        // to extract field values from a grid, not serialize an existing grid to 
        // the spill file.
        int level = current.getSize();

        final SubtotalInfo subtotal = totallerInfo.getSubtotal(level);
        final int range = current.getCount(false);
        final int field = current.getLevel();
        final int nCrossTabs = subtotal.getCrossTabCount();
        for (int ctIndex=0; ctIndex<nCrossTabs; ctIndex++)
        {
            final CrossTabObject crossTab;
            crossTab = subtotal.getCrossTab(ctIndex).getCrossTab();
            // One grid is fetched per cross-tab of this level, keyed by group number and cross-tab
            // definition.
            IRecordProvider.IValueGrid grid = gridProvider.getValueGrid(range, crossTab);
            writeCrossTabEntry(level, range, field, crossTab, null, grid);
        }
    }

    private void writeSpilledNode(TotallerTreeNode node) throws TotallerException
    {
        // getRowNumber() gives the number of grid slots to try; empty slots return null and are
        // skipped.
        int nCrossTabs = node.getRowNumber();

        for (int ctab=0; ctab<nCrossTabs; ctab++)
        {
            CrossTabGrid values = (CrossTabGrid) node.getValuesAt(ctab, true);
            if (values!=null)
            {
                CrossTabObject ctDef = (CrossTabObject) values.getGridObject();

                try 
                {
                    writeCrossTab(
                        node.getSize(), 
                        node.getCount(false), 
                        node.getLevel(), 
                        ctDef, 
                        values);
                }
                catch (IOException e)
                {
                    // I/O failures are wrapped so callers see only TotallerException.
                    throw new TotallerException(TotallerResources.getFactory(), "Failed to createSpilledCrossTabs", e);
                }

            }
        }
    }

    private void writeCrossTab(
        int groupLevel, 
        int groupNumber, 
        int printRecord, 
        CrossTabObject ctDef, 
        CrossTabGrid ctFieldValues) throws IOException, TotallerException
    {
        writeCrossTabEntry(groupLevel, groupNumber, printRecord, ctDef, ctFieldValues, null);
    }

    /**
     * Appends one grid, either an existing one or one from a provider, and records its map entry.
     * The entry's offset is relative to the grid area start; for example a start of 4096 and file
     * length 4196 give offset 100. Returns early when there is nothing to write.
     */
    private void writeCrossTabEntry(
        int groupLevel, 
        int groupNumber, 
        int printRecord, 
        CrossTabObject ctDef, 
        CrossTabGrid ctFieldValues,
        IRecordProvider.IValueGrid gridValues) throws IOException, TotallerException
    {
        CrystalAssert.assertTrue(ctDef.shouldSkip());

        if (ctFieldValues==null && gridValues==null)
        {
            return;
        }
        long gridStart = crossTabStore.getSpilledBytes();
        CrystalAssert.assertTrue(gridStart!=-1);
        int relOff = (int) (this.file.length() - gridStart);

        if (gridValues==null)
        {
            crossTabStore.spill(ctFieldValues);
        }
        else
        {
            crossTabStore.writeValueGrid(gridValues, ctDef);
        }

        ValueGridMap.GridFieldKey mapKey;
        mapKey = new ValueGridMap.GridFieldKey(groupLevel, groupNumber, ctDef);
        // Only an existing grid is kept in the map entry; a provider grid is stored with null
        // values and found by its offset.
        if (gridValues==null)
        {
            crossTabStore.put(mapKey, ctFieldValues, printRecord, relOff);
        }
        else
        {
            crossTabStore.put(mapKey, null, printRecord, relOff);
        }

        // Refreshed after every grid so the store's size always covers all bytes since the grid
        // area start.
        crossTabStore.setGridsSize((int) (this.file.length() - gridStart));
    }

    private void writeSubtotalInfo(SubtotalInfo subtotal) 
    {
        // Only cross-tabs with the flag set have their subtotal summaries written, followed by
        // each group subtotal's summaries in order.
        int nCtFields = subtotal.getCrossTabCount();
        for (int ctIndex=0; ctIndex<nCtFields; ctIndex++)
        {
            CrossTabTotallerInfo cti = subtotal.getCrossTab(ctIndex);
            if (cti.isFlagSet())
            {
                CrossTabSubtotalInfo ctsti = cti.getSubtotalInfo();
                getSummaryManager().writeSummaries(ctsti, this.file);
                int nGroup = cti.getGroupSubtotalCount();
                for (int groupIndex=0; groupIndex<nGroup; groupIndex++)
                {
                    CrossTabGroupSubtotalInfo ctgsti = cti.getGroupSubtotal(groupIndex);
                    getSummaryManager().writeSummaries(ctgsti, this.file);
                }
            }
        }
    }
    
    void writeFromProviders(IRecordProvider.ITotallerNodeProvider nodeProvider, IRecordProvider.IValueGridProvider gridProvider, BufferedRandomAccessFile destFile) throws IOException, TotallerException
    {
        // Fills the levels from the provider tree. Each level is then reset, so recordCount is
        // recomputed from level 0.
        applyProvider(nodeProvider);

        // recreate recordCount
        int nLevels = levels.size();
        for (int i = 0; i < nLevels; i++)
        {
            final SubtotalSavedData level = getLevel(i);
            level.reset();
        }
        recordCount = getLevel(0).getRangeLevel(0);

        // A null sink makes writeWithProvider walk this totaller's own levels, with grid values
        // taken from the provider.
        writeWithProvider(null, gridProvider, destFile);
    }

    /**
     * Depth-first: each provider is added to the level picked by its getTotalCount(), before its
     * getNodeCount() children are applied in order.
     */
    private void applyProvider(IRecordProvider.ITotallerNodeProvider nodeProvider) throws TotallerException
    {
        SubtotalSavedData level;
        SubtotalInfo subtotal;
        int nLevels;

        // init group info data structures level by level 
        level = getLevel(nodeProvider.getTotalCount());
        // common init logic 
        level.addProvider(nodeProvider);

        
        nLevels = nodeProvider.getNodeCount();
        for(int i = 0; i < nLevels; i++)
        {
            applyProvider(nodeProvider.getChildNode(i));
        }
    }

}
