/*
 * Keeps the stored index of summary records for one group level of a SpillableSummaries store.
 * initialize builds a level by walking every cell at that depth through withBorder. Each node adds
 * one 16-byte primary entry, and a packed node also adds one secondary entry per run. writeTo then
 * streams these lists into the owner's stream, plus the group texts at level 1, and save writes a
 * 44-byte header holding the offsets writeTo recorded. Reading goes the other way: attach, then
 * load for the header, then readFrom for the blocks. Lookups map a record number to the primary
 * entry covering it, using a binary search that first tries the last hit.
 */
package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.IntPath;
import com.dranetor.reports.common.streams.BlockReader;
import com.dranetor.reports.common.streams.BlockWriter;
import com.jalrolor.reports.common.filemanagement.LERawData;
import com.dranetor.reports.common.encoding.StringCodec;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.totaller.CellFormat;
import com.dranetor.reports.totaller.TextFormatter;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.context.GroupSummary;
import com.dranetor.reports.totaller.context.SummaryBuilder;
import com.dranetor.reports.totaller.context.SummaryManager;
import com.dranetor.reports.totaller.summaries.AggregateDispatcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class SummaryIndex {
    private SpillableSummaries owner;
    /**
     * Used as the group level: 0 selects the root group in attach, and the value is compared with
     * the manager's level count to set last.
     */
    private int elementSize;
    private boolean last;
    private SummaryBuilder descriptor;
    /**
     * Holds one entry per node at this level, with four little-endian ints at byte offsets 0, 4, 8
     * and 12 that getRecord reads as flags, start, count and level.
     */
    private EntryIndex primaryIndex;
    /**
     * Holds one entry per run of a packed node; the packed node's primary entry refers to them by
     * a range of indices.
     */
    private EntryIndex secondaryIndex;
    /**
     * Section offsets are relative to the owner's start offset; -1 marks a section as absent, and
     * readFrom checks this before reading.
     */
    private int dataOffset;
    private int secondaryOffset;
    private int tertiaryOffset;
    private int spillOffset;
    private static final int HEADER_SIZE = 44;
    /**
     * Element sizes in bytes of the primary and secondary lists; load overwrites both from the
     * header.
     */
    private int pageSize;
    private int blockSize;
    private DirectoryBlock directory;
    private int directoryBlockSize;
    /**
     * Holds one offset/length pair per primary entry for spilled text. It stays null until load
     * finds spill data or initialize creates it.
     */
    private List spilledEntries;
    /**
     * One descriptor reused by every addRecord call; each write turns it into bytes with toBytes.
     */
    TotalDescriptor scratchRecord;

    private SummaryIndex() {
        this.owner = null;
        this.elementSize = 0;
        this.last = false;
        this.descriptor = null;
        this.primaryIndex = new EntryIndex();
        this.secondaryIndex = new EntryIndex();
        this.dataOffset = -1;
        this.secondaryOffset = -1;
        this.tertiaryOffset = -1;
        this.spillOffset = -1;
        this.pageSize = 16;
        this.blockSize = 16;
        this.directory = new DirectoryBlock();
        this.directoryBlockSize = 6;
        this.spilledEntries = null;
        this.scratchRecord = null;
    }

    SummaryIndex(int elementSize) {
        this.owner = null;
        this.elementSize = 0;
        this.last = false;
        this.descriptor = null;
        this.primaryIndex = new EntryIndex();
        this.secondaryIndex = new EntryIndex();
        this.dataOffset = -1;
        this.secondaryOffset = -1;
        this.tertiaryOffset = -1;
        this.spillOffset = -1;
        this.pageSize = 16;
        this.blockSize = 16;
        this.directory = new DirectoryBlock();
        this.directoryBlockSize = 6;
        this.spilledEntries = null;
        this.scratchRecord = null;
        this.elementSize = elementSize;
    }

    /**
     * Must run before load or initialize. It binds the owner and sets the three element sizes. It
     * also picks the group descriptor: the root group at level 0, whose primary list gets capacity
     * 1, or the group at elementSize otherwise.
     */
    void attach(SpillableSummaries owner) {
        CrystalAssert.check(owner != null);
        this.owner = owner;
        this.primaryIndex.setElementSize(this.pageSize);
        this.secondaryIndex.setElementSize(this.blockSize);
        this.directory.setElementSize(this.directoryBlockSize);
        if (this.elementSize == 0) {
            this.descriptor = this.owner.getSummaryManager().getRootGroup();
            this.primaryIndex.setCapacity(1);
        }
        else {
            this.descriptor = this.owner.getSummaryManager().getGroupAt(this.elementSize);
        }
        this.last = (this.getElementSize() == this.owner.getSummaryManager().getLevelCount() - 1);
    }

    int getElementSize() {
        return this.elementSize;
    }

    SummaryBuilder getGroupDescriptor() {
        return this.descriptor;
    }

    SummaryManager getCapacity() {
        return this.descriptor.getLayout();
    }

    SpillableSummaries getStorage() {
        return this.owner;
    }

    AggregateDispatcher allocateBlock() {
        return this.owner.getAggregator();
    }

    int getPrimaryCount() {
        return this.primaryIndex.getCount();
    }

    TotalDescriptor getPrimaryRecord(final int index) {
        return this.primaryIndex.getRecord(index);
    }

    int getSecondaryCount() {
        return this.secondaryIndex.getCount();
    }

    TotalDescriptor getSecondaryRecord(final int index) {
        return this.secondaryIndex.getRecord(index);
    }

    boolean isLast() {
        return this.last;
    }

    /**
     * Returns the shared cached descriptor of the primary entry covering recordNumber, so a later
     * lookup overwrites it.
     */
    TotalDescriptor findPrimaryRecord(final int recordNumber) {
        return this.primaryIndex.getRecordAt(recordNumber);
    }

    int findPrimaryIndex(final int recordNumber) {
        return this.primaryIndex.findIndex(recordNumber);
    }

    /**
     * blockIndex and offsetInBlock return the start and count fields of a primary entry;
     * offsetInBlock gives 0 past the last entry.
     */
    int blockIndex(final int index) {
        return this.primaryIndex.getStart(index);
    }

    int offsetInBlock(final int index) {
        return this.primaryIndex.getLength(index);
    }

    /**
     * Counts the primary entries touched by a record range. With entries covering 0-4, 5-9 and
     * 10-14, recordNumber 3 and recordCount 8 span records 3 to 10, which fall in indices 0 to 2,
     * giving 3.
     */
    int getSpanLength(final int recordNumber, final int recordCount) {
        final int firstIndex = this.findPrimaryIndex(recordNumber);
        return this.findPrimaryIndex(recordNumber + recordCount - 1) - firstIndex + 1;
    }

    /**
     * Marks edges on runWriter at this level. A first edge is set when position equals the
     * covering record's start, and a last edge when recordNumber is its final record (start +
     * count - 1). Flag B adds an override at the level above.
     */
    void visitRecord(final int position, final int recordNumber, final RunWriter runWriter) throws TotallerException {
        final TotalDescriptor record = this.findPrimaryRecord(recordNumber);
        if (record == null) {
            throw new TotallerException(TotallerResources.getFactory(), "Invalid record number");
        }
        final int count = record.getCount();
        final int start = record.getStart();
        if (position == start) {
            runWriter.setFirstEdge(this.getElementSize());
        }
        if (recordNumber == start + count - 1) {
            runWriter.setLastEdge(this.getElementSize());
        }
        if (record.hasFlagB()) {
            runWriter.recordOverride(this.getElementSize() - 1, true);
        }
    }

    /**
     * Returns an empty string at level 0. If spill data exists and this entry was spilled, its
     * bytes are read at owner start + spillOffset + entry offset, decoded with the stream's codec
     * and trimmed. Entries that were not spilled (offset -1), and levels without spill data, are
     * formatted from the primary record's summary definition at the record's start.
     */
    String getSummaryText(final int index) throws TotallerException {
        String text = "";
        if (this.getElementSize() == 0) {
            return text;
        }
        if (this.spillOffset != -1) {
            final BlockWriter stream = this.owner.getStream();
            final long spillStart = this.owner.getStartOffset() + this.spillOffset;
            final SpilledEntry spilledEntry = (SpilledEntry) this.spilledEntries.get(index);
            if (spilledEntry.offset != -1) {
                final long entryPosition = spillStart + spilledEntry.offset;
                final byte[] buffer = new byte[spilledEntry.length];
                try {
                    stream.seek(entryPosition);
                    stream.read(buffer, 0, spilledEntry.length);
                }
                catch (IOException ex) {
                    throw new TotallerException(TotallerResources.getFactory(), "Failed to SpillSummaries", ex);
                }
                text = stream.getStringCodec().decode(buffer, 0, spilledEntry.length).trim();
            }
            else {
                text = this.readStoredValue(index);
            }
        }
        else {
            text = this.readStoredValue(index);
        }
        return text;
    }

    private String readStoredValue(final int index) throws TotallerException {
        if (this.elementSize == 0) {
            throw new IllegalStateException();
        }
        final TextFormatter textFormatter = this.owner.getTextFormatter();
        final TotalDescriptor record = this.getPrimaryRecord(index);
        final GroupSummary groupSummary = (GroupSummary) record.getTotalDef();
        final int start = record.getStart();
        return textFormatter.formatText(groupSummary.getSummaryDef(), start);
    }

    /**
     * Reads the header that save writes. It starts with a size int, two shorts for the element
     * sizes, and six ints: primary count, data offset, secondary count, secondary offset, record
     * offset and index value. Up to three optional ints follow, depending on the stored size. Any
     * remaining header bytes are skipped.
     */
    void load(final BlockReader blockReader) throws IOException {
        int bytesRead = 0;
        final int headerSize = blockReader.readInt();
        bytesRead += 4;
        this.pageSize = blockReader.readShort();
        bytesRead += 2;
        this.blockSize = blockReader.readShort();
        bytesRead += 2;
        final int primaryCount = blockReader.readInt();
        bytesRead += 4;
        this.dataOffset = blockReader.readInt();
        bytesRead += 4;
        final int secondaryCount = blockReader.readInt();
        bytesRead += 4;
        this.secondaryOffset = blockReader.readInt();
        bytesRead += 4;
        final int recordOffset = blockReader.readInt();
        bytesRead += 4;
        final int indexValue = blockReader.readInt();
        bytesRead += 4;
        // The record offset is stored relative to the owner's start, so it is made absolute before
        // being handed on.
        this.setDescriptor(this.elementSize, (int)(recordOffset + this.owner.getStartOffset()));
        this.allocateBlock().setCountAt(this.elementSize, indexValue);
        if (bytesRead < headerSize) {
            this.tertiaryOffset = blockReader.readInt();
            bytesRead += 4;
            // The directory offset is kept only for hidden groups; otherwise it becomes -1 and
            // readFrom skips the directory.
            if (!this.descriptor.isHidden()) {
                this.tertiaryOffset = -1;
            }
        }
        // A 44-byte header has both trailing ints, and the last one is the spill offset. A 40-byte
        // header has only the slot after the directory offset, which then serves as the spill
        // offset. A header of 36 bytes or fewer leaves the spill offset at -1.
        int fallbackSpillOffset = -1;
        if (bytesRead < headerSize) {
            fallbackSpillOffset = blockReader.readInt();
            bytesRead += 4;
        }
        if (bytesRead < headerSize) {
            this.spillOffset = blockReader.readInt();
            bytesRead += 4;
        }
        else {
            this.spillOffset = fallbackSpillOffset;
        }
        this.primaryIndex.setElementSize(this.pageSize);
        this.secondaryIndex.setElementSize(this.blockSize);
        this.directory.setElementSize(this.directoryBlockSize);
        this.primaryIndex.setCapacity(primaryCount);
        this.secondaryIndex.setCapacity(secondaryCount);
        this.directory.setCapacity(primaryCount);
        // readFrom reads a spill directory only when spillOffset is set, so the list it fills is
        // created under the same condition.
        if (this.spillOffset != -1) {
            this.spilledEntries = new ArrayList(primaryCount);
        }
        blockReader.skip(headerSize - bytesRead);
    }

    /**
     * Writes the fixed 44-byte little-endian header at the stream's current position, in the order
     * load reads it. The slot before spillOffset is written as -1; load reads it as its fallback
     * value and then replaces it with the final slot.
     */
    void save() throws IOException {
        final byte[] header = new byte[44];
        int offset = 0;
        LERawData.putLongAsInt(44L, header, offset);
        offset += 4;
        LERawData.putShort(this.pageSize, header, offset);
        offset += 2;
        LERawData.putShort(this.blockSize, header, offset);
        offset += 2;
        LERawData.putLongAsInt(this.primaryIndex.getCount(), header, offset);
        offset += 4;
        LERawData.putLongAsInt(this.dataOffset, header, offset);
        offset += 4;
        LERawData.putLongAsInt(this.secondaryIndex.getCount(), header, offset);
        offset += 4;
        LERawData.putLongAsInt(this.secondaryOffset, header, offset);
        offset += 4;
        // getSpilledRecord gives the aggregator's value for this level, which is stored relative
        // to the owner's start offset.
        LERawData.putLongAsInt((int)(this.getSpilledRecord(this.elementSize) - this.owner.getStartOffset()), header, offset);
        offset += 4;
        LERawData.putLongAsInt(this.allocateBlock().getIndexAt(this.elementSize), header, offset);
        offset += 4;
        LERawData.putLongAsInt(this.tertiaryOffset, header, offset);
        offset += 4;
        LERawData.putLongAsInt(-1L, header, offset);
        offset += 4;
        LERawData.putLongAsInt(this.spillOffset, header, offset);
        offset += 4;
        CrystalAssert.check(offset == 44);
        this.owner.getStream().write(header);
    }

    int getSpilledRecord(final int level) {
        return this.allocateBlock().getCountAt(level);
    }

    void setDescriptor(final int level, final int position) {
        this.allocateBlock().setLevel(this.getCapacity().getSection(level), position);
    }

    /**
     * Must follow load, whose offsets decide which sections are present. Sections are read in the
     * same order writeTo writes them.
     */
    void readFrom(final BlockReader blockReader) throws IOException, TotallerException {
        this.primaryIndex.readBlocks(blockReader);
        if (this.secondaryOffset != -1) {
            this.secondaryIndex.readBlocks(blockReader);
        }
        if (this.tertiaryOffset != -1) {
            this.directory.readBlocks(blockReader);
            // The directory blocks are read from the reader but not kept: a new empty block
            // replaces them.
            this.directory = new DirectoryBlock();
        }
        if (this.spillOffset != -1) {
            this.readSpillDirectory(blockReader);
            this.readSpillData(blockReader);
        }
    }

    /**
     * Reads one 8-byte offset/length pair per primary entry. It relies on load having created
     * spilledEntries.
     */
    private void readSpillDirectory(final BlockReader blockReader) throws IOException {
        CrystalAssert.check(this.spillOffset != -1);
        this.spilledEntries.clear();
        for (int primaryCount = this.getPrimaryCount(), i = 0; i < primaryCount; ++i) {
            final SpilledEntry spilledEntry = new SpilledEntry();
            spilledEntry.offset = blockReader.readInt();
            spilledEntry.length = blockReader.readInt();
            this.spilledEntries.add(spilledEntry);
        }
    }

    /**
     * Copies the spilled texts into the owner's stream at its current position and points
     * spillOffset there. Only the text bytes are copied, not the directory, so each stored offset,
     * which counted from the start of the directory, is reduced by the directory size. With 3
     * entries the directory is 24 bytes, and an offset of 24 becomes 0. Entries with offset -1 add
     * nothing to the byte count.
     */
    private void readSpillData(final BlockReader blockReader) throws IOException {
        final BlockWriter stream = this.owner.getStream();
        final long currentPosition = stream.currentPosition();
        stream.seek(currentPosition);
        this.spillOffset = (int)(currentPosition - this.owner.getStartOffset());
        final int size = this.spilledEntries.size();
        final int directorySize = size * 8;
        int dataLength = 0;
        for (int i = 0; i < size; ++i) {
            final SpilledEntry spilledEntry = (SpilledEntry) this.spilledEntries.get(i);
            if (spilledEntry.offset != -1) {
                dataLength += spilledEntry.length;
                spilledEntry.offset -= directorySize;
            }
        }
        final byte[] data = new byte[dataLength];
        blockReader.readFully(data);
        stream.write(data);
    }

    /**
     * Rebuilds the level from the live totaller. Starting at the all-zero path of this depth, each
     * node reached through withBorder adds a record, until withBorder returns null. The lists are
     * then trimmed, and spilledEntries is reset to one empty entry per primary record for
     * writeSpillData to fill.
     */
    void initialize(final long offset, final GroupTotaller groupTotaller) throws IOException, TotallerException {
        final int[] indices = new int[this.elementSize];
        CellFormat cellFormat = groupTotaller.findCellFormat(new IntPath(indices));
        this.scratchRecord = new TotalDescriptor(0, 0, 0, 0, null);
        for (; cellFormat != null; cellFormat = cellFormat.withBorder()) {
            this.addRecord(cellFormat);
        }
        this.primaryIndex.shrinkToCount();
        this.secondaryIndex.shrinkToCount();
        this.directory.shrinkToCount();
        if (this.spilledEntries != null) {
            // Removing all of the list's own elements empties it in place.
            this.spilledEntries.removeAll(this.spilledEntries);
        }
        else {
            this.spilledEntries = new ArrayList(this.primaryIndex.getCount());
        }
        for (int primaryCount = this.getPrimaryCount(); primaryCount > 0; --primaryCount) {
            final Object o = new SpilledEntry();
            this.spilledEntries.add(o);
        }
    }

    /**
     * Appends the lists at the stream's current position and records each section's offset
     * relative to the owner's start. An empty secondary or directory list keeps its previous
     * offset. Spill text is written only at level 1.
     */
    void writeTo(final GroupTotaller groupTotaller) throws IOException, TotallerException {
        final BlockWriter stream = this.owner.getStream();
        final int startOffset = (int)this.owner.getStartOffset();
        this.dataOffset = (int)stream.currentPosition() - startOffset;
        this.primaryIndex.writeBlocks(stream);
        if (this.secondaryIndex.getCount() != 0) {
            this.secondaryOffset = (int)stream.currentPosition() - startOffset;
            this.secondaryIndex.writeBlocks(stream);
        }
        if (this.directory.getCount() != 0) {
            this.tertiaryOffset = (int)stream.currentPosition() - startOffset;
            this.directory.writeBlocks(stream);
        }
        if (this.getElementSize() == 1) {
            this.spillOffset = (int)(stream.currentPosition() - startOffset);
            this.writeSpillData(groupTotaller);
        }
    }

    /**
     * Seeks to the start of the spill area and writes the directory, 8 bytes per entry as offset
     * then length, leaving the stream just after the directory.
     */
    private void writeSpilledEntries(final GroupTotaller groupTotaller) throws IOException {
        CrystalAssert.check(this.spillOffset != -1);
        final BlockWriter stream = this.owner.getStream();
        stream.seek(this.owner.getStartOffset() + this.spillOffset);
        if (this.spilledEntries == null) {
            return;
        }
        final int size = this.spilledEntries.size();
        final byte[] directoryBytes = new byte[size * 8];
        for (int offset = 0, i = 0; i < size; ++i) {
            final SpilledEntry spilledEntry = (SpilledEntry) this.spilledEntries.get(i);
            LERawData.putLongAsInt(spilledEntry.offset, directoryBytes, offset);
            offset += 4;
            LERawData.putLongAsInt(spilledEntry.length, directoryBytes, offset);
            offset += 4;
        }
        stream.write(directoryBytes);
    }

    private void writeSpillData(final GroupTotaller groupTotaller) throws IOException, TotallerException {
        CrystalAssert.check(this.spillOffset != -1);
        CrystalAssert.check(this.getElementSize() == 1);
        final BlockWriter stream = this.owner.getStream();
        stream.currentPosition();
        // reserve space for the directory; it is rewritten once all offsets are known
        this.writeSpilledEntries(groupTotaller);
        final long startOffset = this.owner.getStartOffset();
        final byte[] buffer = new byte[100];
        // Texts are written from the last primary entry back to the first, each at the next stream
        // position. Offsets count from the spill start, so the first text written sits at size *
        // 8, right after the directory.
        for (int i = this.getPrimaryCount() - 1; i >= 0; --i) {
            final String subtotalText = groupTotaller.getSubtotalText(i);
            final long relativePosition = stream.getPosition() - startOffset - this.spillOffset;
            // Allows two bytes per character plus a two-byte zero terminator: a 5-character text
            // takes 12 bytes. A text longer than 49 characters does not fit the 100-byte buffer
            // and is not spilled (offset -1, length 0), so getSummaryText formats it instead.
            final int byteLength = (subtotalText.length() + 1) * 2;
            final SpilledEntry spilledEntry = (SpilledEntry) this.spilledEntries.get(i);
            if (byteLength <= 100) {
                StringCodec.encode(subtotalText, buffer, 0);
                buffer[byteLength - 2] = 0;
                buffer[byteLength - 1] = 0;
                stream.writeRange(buffer, 0, byteLength);
                spilledEntry.offset = (int)relativePosition;
                spilledEntry.length = byteLength;
            }
            else {
                spilledEntry.offset = -1;
                spilledEntry.length = 0;
            }
        }
        // After the directory is rewritten with the final offsets, the stream goes back to the end
        // of the text data.
        final long position = stream.getPosition();
        this.writeSpilledEntries(groupTotaller);
        stream.seek(position);
    }

    void addRecord(final CellFormat cellFormat) throws TotallerException {
        this.getGroupDescriptor();
        CrystalAssert.check(cellFormat instanceof GridInfo);
        final GridInfo gridInfo = (GridInfo)cellFormat;
        // For a packed node, each run becomes a secondary entry, and one primary entry then spans
        // them. Its init receives count and lastSecondary, the first and last indices just
        // written.
        if (gridInfo.isEmpty3()) {
            final int height = gridInfo.getHeight();
            final int count = this.secondaryIndex.getCount();
            final int lastSecondary = count + height - 1;
            // Positions accumulate from the node's absolute start row: start 10 with run lengths
            // 2, 4 and 1 gives positions 10, 12 and 16. With 5 existing secondary entries, the
            // runs land at indices 5 to 7, so lastSecondary is 7.
            int position = gridInfo.setWrap(false);
            for (int i = 0; i < height; ++i) {
                final int start = gridInfo.getStart(i);
                final int length = gridInfo.getLength(i);
                this.scratchRecord.init(start, position, length, gridInfo.getEnd());
                this.secondaryIndex.writeRecord(this.scratchRecord);
                position += length;
            }
            this.scratchRecord.init(count, cellFormat.setWrap(false), cellFormat.getAlignment(), lastSecondary);
            // Flag A marks the entry as packed, so findRange accepts it; flag B is set for
            // suppressed nodes and makes visitRecord add an override.
            this.scratchRecord.setFlagA(true);
            if (cellFormat.isSuppressed()) {
                this.scratchRecord.setFlagB(true);
            }
            this.primaryIndex.writeRecord(this.scratchRecord);
        }
        else {
            // An unpacked node gets a single primary entry built from its column count, absolute
            // start row, record count and end index.
            this.scratchRecord.init(gridInfo.getWidth2(), cellFormat.setWrap(false), cellFormat.getAlignment(), gridInfo.getEnd());
            this.primaryIndex.writeRecord(this.scratchRecord);
        }
    }

    /**
     * Accepts only primary records with flag A, which addRecord sets for packed nodes. It searches
     * the secondary entries from getFlagsValue() through getLevel(), inclusive, for the run
     * covering recordNumber.
     */
    TotalDescriptor findRange(final TotalDescriptor totalDescriptor, final int recordNumber) {
        CrystalAssert.check(totalDescriptor.hasFlagA());
        return this.findSecondaryEntry(recordNumber, totalDescriptor.getFlagsValue(), totalDescriptor.getLevel());
    }

    TotalDescriptor findSecondaryEntry(final int recordNumber, final int low, final int high) {
        return this.secondaryIndex.findRecord(recordNumber, low, high);
    }

    /**
     * A 6-byte directory entry: firstPage as a little-endian short at offset 0 and pageCount as an
     * int at offset 2.
     */
    class DirectoryEntry2 {
        static final int SIZE = 6;
        private int firstPage;
        private int pageCount;

        DirectoryEntry2(final int firstPage, final int pageCount) {
            this.firstPage = firstPage;
            this.pageCount = pageCount;
        }

        int getFirstPage() {
            return this.firstPage;
        }

        void setFirstPage(final int firstPage) {
            this.firstPage = firstPage;
        }

        int getPageCount() {
            return this.pageCount;
        }

        void setPageCount(final int pageCount) {
            this.pageCount = pageCount;
        }

        byte[] toBytes() {
            final byte[] bytes = new byte[6];
            LERawData.putShort(this.firstPage, bytes, 0);
            LERawData.putInt(this.pageCount, bytes, 2);
            return bytes;
        }
    }

    class DirectoryBlock extends SpillableRecordList {
        private DirectoryEntry2 entry;

        DirectoryBlock() {
            this.entry = null;
        }

        /**
         * Decodes the element at index into one shared entry object, so each call overwrites what
         * the previous call returned.
         */
        DirectoryEntry2 readBlock(final int index) {
            final byte[] element = this.getElement(index);
            final int firstPage = LERawData.getShort(element, 0);
            final int pageCount = LERawData.getInt(element, 2);
            if (this.entry == null) {
                this.entry = new DirectoryEntry2(firstPage, pageCount);
            }
            else {
                this.entry.setFirstPage(firstPage);
                this.entry.setPageCount(pageCount);
            }
            return this.entry;
        }

        void appendEntry(final DirectoryEntry2 directoryEntry) throws TotallerException {
            this.append2(directoryEntry.toBytes());
        }
    }

    private class EntryIndex extends SpillableRecordList {
        private TotalDescriptor cachedRecord;

        EntryIndex() {
            this.cachedRecord = null;
        }

        /**
         * Decodes into one cached TotalDescriptor bound to this level's group descriptor; callers
         * must finish with it before the next lookup.
         */
        TotalDescriptor getRecord(final int index) {
            final byte[] element = this.getElement(index);
            final int flags = LERawData.getInt(element, 0);
            final int start = LERawData.getInt(element, 4);
            final int count = LERawData.getInt(element, 8);
            final int level = LERawData.getInt(element, 12);
            if (this.cachedRecord == null) {
                this.cachedRecord = new TotalDescriptor(flags, start, count, level, SummaryIndex.this.descriptor);
            }
            else {
                this.cachedRecord.setFlags(flags);
                this.cachedRecord.setStart(start);
                this.cachedRecord.setCount(count);
                this.cachedRecord.setLevel(level);
            }
            return this.cachedRecord;
        }

        int getStart(final int index) {
            return LERawData.getInt(this.getElement(index), 4);
        }

        /**
         * Returns 0 past the last entry instead of failing.
         */
        int getLength(final int index) {
            if (index >= this.getCount()) {
                return 0;
            }
            return LERawData.getInt(this.getElement(index), 8);
        }

        void writeRecord(final TotalDescriptor totalDescriptor) throws TotallerException {
            this.append2(totalDescriptor.toBytes());
        }

        int findIndex(final int recordNumber) {
            return this.search(recordNumber, 0, this.getCount());
        }

        // Binary search for the entry covering recordNumber, trying the last hit (and its successor) first.
        private int search(final int recordNumber, int low, int high) {
            CrystalAssert.check(low <= high && high <= this.getCount());
            int index;
            // limit holds the last hit. A record number one past that entry's end moves to the
            // next entry: with entries covering 0-4 and 5-9 and limit 0, record 5 returns 1 and
            // sets limit to 1. This throws when that next entry is at or beyond high.
            if (this.limit < high && this.limit >= low) {
                index = this.limit;
                final byte[] element = this.getElement(index);
                final int start = LERawData.getInt(element, 4);
                final int end = start + LERawData.getInt(element, 8) - 1;
                if (recordNumber >= start && recordNumber <= end + 1) {
                    if (recordNumber == end + 1) {
                        if (index + 1 >= high) {
                            throw new IndexOutOfBoundsException();
                        }
                        this.limit = ++index;
                    }
                    return this.limit;
                }
                // A miss still narrows the range to one side of the cached entry before the binary
                // search starts.
                if (recordNumber < start) {
                    high = index;
                }
                else if (recordNumber > end) {
                    low = index + 1;
                }
            }
            else {
                index = (low + high) / 2;
            }
            // Half-open search over [low, high): an entry matches when start <= recordNumber <=
            // start + count - 1, and a match updates limit. The method returns 0 when no entry
            // matches.
            while (low < high) {
                final byte[] element = this.getElement(index);
                final int start = LERawData.getInt(element, 4);
                final int end = start + LERawData.getInt(element, 8) - 1;
                if (recordNumber < start) {
                    high = index;
                }
                else {
                    if (recordNumber <= end) {
                        this.limit = index;
                        return this.limit;
                    }
                    low = index + 1;
                }
                index = (low + high) / 2;
            }
            return 0;
        }

        TotalDescriptor getRecordAt(final int recordNumber) {
            return this.getRecord(this.findIndex(recordNumber));
        }

        /**
         * high is inclusive here and becomes the exclusive bound that search expects.
         */
        TotalDescriptor findRecord(final int recordNumber, final int low, final int high) {
            return this.getRecord(this.search(recordNumber, low, high + 1));
        }
    }

    /**
     * Locates one spilled text: offset from the start of the spill area, or -1 when the text is
     * not spilled, and length in bytes.
     */
    private class SpilledEntry
    {
        public SpilledEntry() {
            this.offset = 0;
            this.length = 0;
        }
        
        public int offset;
        public int length;
    }
}
