/*
 * Keeps one level of a grouped record tree as fixed-size entry tables: record groups, the
 * sort-order ranges that ranged groups point into, and an optional per-group hierarchy table. At
 * level 1 it also keeps a side area of pre-formatted group label strings. The tables are filled
 * from RecordNode siblings (buildFrom and addRecord) or from GroupSource groups (addGroup),
 * written to the tree's stream with writeTo and writeHeader, and restored with readHeader followed
 * by readData. Stored offsets are relative to the owning tree's start offset, and -1 marks a
 * section that is absent. Lookups map a print-time record number to a group index by binary
 * search, and each table's getter hands back one reused object.
 */
package com.jalrolor.reports.grid;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.jalrolor.reports.totaller.CrosstabException;
import com.jalrolor.reports.totaller.ErrorMessages;
import com.jalrolor.reports.totaller.RecordNode;
import com.jalrolor.reports.totaller.ReportContext;
import com.jalrolor.reports.totaller.ValueProvider;
import com.jalrolor.reports.totaller.groups.FieldSet;
import com.jalrolor.reports.totaller.groups.GroupData;
import com.jalrolor.reports.totaller.groups.GroupLevel;
import com.jalrolor.reports.crosstab.GroupField2;
import com.jalrolor.reports.crosstab.GroupSource;
import com.jalrolor.reports.crosstab.PercentageSpec;
import com.jalrolor.reports.crosstab.SummaryDefinition;
import com.jalrolor.reports.print.io.ByteCodec;
import com.jalrolor.reports.print.io.RecordFile;
import com.jalrolor.reports.print.io.RecordReader;
import com.jalrolor.reports.print.io.StringCodec;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.summaries.FieldInfo2;
import com.jalrolor.reports.summaries.GridField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * bind must run before any accessor that reaches the report, summary store, field set or group
 * level, since those fields start out null.
 */
public class SpilledSubtotalLevel {
    private static final Logger LOG = Logger.getLogger("reportloadingsaving.com.jalrolor.reports.totaller.totaller90.SpilledSubtotallerLevel");
    private GroupRecordTree report = null;
    private int level = 0;
    private boolean lastLevel = false;
    private GroupLevel levels = null;
    /**
     * Each record entry is 16 bytes, read back as four ints: first, print-time start, record count
     * and last. For a ranged group, first and last are indexes into ranges; otherwise first is the
     * sort-order record number.
     */
    private RecordStore records = new RecordStore();
    /**
     * Range entries use the same 16-byte layout. Here start is the print-time record where the
     * range begins and count is its length.
     */
    private RecordStore ranges = new RecordStore();
    /**
     * These offsets are measured from the tree's start offset, not from the beginning of the
     * stream; -1 means the section was never written or read.
     */
    private int recordsOffset = -1;
    private int rangesOffset = -1;
    /**
     * Start of the label string area. While it is -1, readSpilledText formats every label on
     * demand.
     */
    private int spillOffset = -1;
    private static final int HEADER_SIZE = 44;
    private int recordSize = 16;
    private int rangeSize = 16;
    private HierarchyIndex hierarchy = new HierarchyIndex();
    private int hierarchyOffset = -1;
    private int hierarchyEntrySize = 6;
    /**
     * One SpillEntry per record, parallel to records. Offset -1 means the label was not stored.
     */
    private List spillEntries = null;
    /**
     * Scratch range reused for every entry written by addRecord and addGroup, so its contents hold
     * only until the next write.
     */
    GridRange currentGroup = null;

    private SpilledSubtotalLevel() {
    }

    SpilledSubtotalLevel(int level) {
        this.level = level;
    }

    void bind(GroupRecordTree tree) {
        CrystalAssert.check(tree != null);
        this.report = tree;
        // Page sizes are set before anything is added, so every table knows its entry width.
        this.records.setPageSize(this.recordSize);
        this.ranges.setPageSize(this.rangeSize);
        this.hierarchy.setPageSize(this.hierarchyEntrySize);
        // Level 0 has no group level of its own. It takes the root level and starts with one
        // record, which stands for the whole report.
        if (this.level == 0) {
            this.levels = tree.getGroupLevels().getRootLevel();
            this.records.setCount(1);
        } else {
            this.levels = tree.getGroupLevels().getLevelAt(this.level);
        }

        // True only for the tree's final level, e.g. index 2 when there are 3 levels.
        this.lastLevel = this.getLevel() == tree.getGroupLevels().getLevelCount() - 1;
    }

    int getLevel() {
        return this.level;
    }

    public GroupLevel getGroupNode() {
        return this.levels;
    }

    FieldSet getFieldSet() {
        return this.levels.getFieldSet();
    }

    GroupRecordTree getReport() {
        return this.report;
    }

    /**
     * Returns null while the hierarchy table is empty, so callers must check. Otherwise it returns
     * the index's shared range object, which is overwritten by the next call.
     */
    public HierarchyRange getHierarchyRange(int index) {
        return this.hierarchy.getCount() == 0 ? null : this.hierarchy.getRange(index);
    }

    public FieldInfo2 getSummaryStore() {
        return this.getReport().getFieldInfo();
    }

    public int getRecordCount() {
        return this.records.getCount();
    }

    /**
     * Returns the records table's single cached GridRange, which is rewritten by every later
     * lookup in that table. Copy any field you need before the next lookup.
     */
    public GridRange getRecord(int index) {
        return this.records.getGroup(index);
    }

    public int getRangeCount() {
        return this.ranges.getCount();
    }

    /**
     * The ranges table keeps its own cached GridRange, separate from the one getRecord returns.
     */
    public GridRange getRangeAt(int index) {
        return this.ranges.getGroup(index);
    }

    public boolean isLastLevel() {
        return this.lastLevel;
    }

    public GridRange getRecordContaining(int recordNumber) {
        return this.records.getGroupAt(recordNumber);
    }

    /**
     * low and high are inclusive range indexes, such as a ranged group's first and last. The
     * search only looks at ranges low..high.
     */
    public GridRange findRange(int recordNumber, int low, int high) {
        return this.ranges.getGroupInRange(recordNumber, low, high);
    }

    public GridRange findRangeFor(GridRange group, int recordNumber) {
        // A group's first and last are range indexes only when it is ranged; otherwise first is a
        // record number.
        CrystalAssert.check(group.isRanged());
        return this.findRange(recordNumber, group.getFirst(), group.getLast());
    }

    public int getRecordStart(int index) {
        return this.records.getStartOf(index);
    }

    public int findRecordIndex(int recordNumber) {
        return this.records.findIndex(recordNumber);
    }

    int getRecordSize(int index) {
        return this.records.getSizeOf(index);
    }

    /**
     * Counts how many consecutive groups the records firstRecord..firstRecord+recordCount-1 touch.
     * With groups covering 0-2, 3-4 and 5-8, firstRecord 3 and recordCount 4 span records 3-6,
     * which fall in indexes 1 and 2, giving 2. recordCount must be at least 1.
     */
    public int countRecordSpan(int firstRecord, int recordCount) {
        int firstIndex = this.findRecordIndex(firstRecord);
        return this.findRecordIndex(firstRecord + recordCount - 1) - firstIndex + 1;
    }

    /**
     * Both record numbers must fall inside the one group that holds lastRecord, as the assertions
     * check. The writer learns whether this span opens or closes that group, gets the group's
     * stored hierarchy value, and learns whether it is an others group.
     */
    void writeBoundary(int firstRecord, int lastRecord, BoundaryWriter writer) throws CrosstabException {
        int index = this.findRecordIndex(lastRecord);
        GridRange group = this.getRecord(index);
        if (group == null) {
            throw new CrosstabException(ErrorMessages.getCategory(), "Invalid record number");
        } else {
            int count = group.getCount();
            int start = group.getStart();
            CrystalAssert.check(firstRecord >= start && firstRecord <= start + count - 1);
            CrystalAssert.check(lastRecord >= start && lastRecord <= start + count - 1);
            // A group with start 10 and count 5 covers 10-14. A span starting at 10 marks the
            // start, one ending at 14 marks the end, and a span of 11-13 marks neither.
            if (firstRecord == start) {
                writer.markStart(this.getLevel());
            }

            if (lastRecord == start + count - 1) {
                writer.markEnd(this.getLevel());
            }

            HierarchyRange hierarchyRange = this.getHierarchyRange(index);
            if (hierarchyRange != null) {
                // getFirst here is the level value getRange stored for this group.
                writer.markHierarchy(this.getLevel(), hierarchyRange.getFirst());
            }

            if (group.isOthers()) {
                // The others flag is reported against the level above this one.
                writer.markOthers(this.getLevel() - 1, true);
            }

        }
    }

    /**
     * Level 0 has no labels and yields an empty string. Otherwise a stored label is read at the
     * tree start plus spillOffset plus the entry offset and decoded with the stream's decoder.
     * trim also strips the trailing zero characters that writeSpillStrings appends. spillEntries
     * must already be filled by readData or buildFrom.
     */
    public String readSpilledText(int index) throws CrosstabException {
        String text = "";
        if (this.getLevel() == 0) {
            return text;
        } else {
            if (this.spillOffset != -1) {
                RecordFile file = this.report.getStream();
                long base = this.getReport().getStartOffset();
                SpillEntry entry = (SpillEntry)this.spillEntries.get(index);
                if (entry.offset != -1) {
                    // A negative length is rejected before the buffer is allocated.
                    if (entry.length < 0) {
                        throw new CrosstabException(ErrorMessages.getCategory(), "Failed to SpillSummaries");
                    }
                    long position = base + (long)this.spillOffset + (long)entry.offset;
                    byte[] buffer = new byte[entry.length];

                    try {
                        // This moves the position of the stream shared with the tree's writers; it
                        // is not restored afterwards.
                        file.seek(position);
                        file.readFully(buffer, 0, entry.length);
                    } catch (IOException e) {
                        throw new CrosstabException(ErrorMessages.getCategory(), "Failed to SpillSummaries", e);
                    }

                    text = file.getDecoder().decode(buffer, 0, entry.length).trim();
                } else {
                    // Text too long to be spilled; format it on demand.
                    text = this.formatSummaryText(index);
                }
            } else {
                text = this.formatSummaryText(index);
            }

            return text;
        }
    }

    /**
     * Formats the group's data value with the report context, keyed by the group's print-time
     * start record. Level 0 has no group data and is rejected.
     */
    private String formatSummaryText(int index) throws CrosstabException {
        if (this.level == 0) {
            throw new IllegalStateException();
        } else {
            ReportContext context = this.getReport().getContext();
            GridRange group = this.getRecord(index);
            GroupData data = (GroupData)group.getData();
            int start = group.getStart();
            return context.format(data.getValue(), start);
        }
    }

    /**
     * Only plain groups yield a value. Ranged groups, others groups and summaries whose percentage
     * type is NONE all return null. The value comes from the tree's provider, keyed by the data's
     * field index and the group's print-time start record.
     */
    public CrystalValue getSummaryValue(int index) throws CrosstabException {
        if (this.level == 0) {
            throw new IllegalStateException();
        } else {
            GroupRecordTree tree = this.getReport();
            CrystalAssert.check(tree != null);
            ValueProvider provider = tree.getValueProvider();
            CrystalAssert.check(provider != null);
            GridRange group = this.getRecord(index);
            if (!group.isRanged() && !group.isOthers()) {
                GroupData data = (GroupData)group.getData();
                CrystalAssert.check(data != null);
                SummaryDefinition summary = data.getSummary();
                CrystalAssert.check(summary != null);
                if (summary.getPercentageType() == PercentageSpec.NONE) {
                    return null;
                } else {
                    int start = group.getStart();
                    return provider.getValue(data.getFieldIndex(), start);
                }
            } else {
                return null;
            }
        }
    }

    /**
     * The fixed part is 32 bytes: a 4-byte declared size, two 2-byte entry sizes, then record
     * count, records offset, range count, ranges offset, level offset and level value as ints. Up
     * to three optional ints follow. The declared size is trusted, and any bytes beyond the fields
     * understood are skipped.
     */
    void readHeader(RecordReader reader) throws IOException {
        int bytesRead = 0;
        int headerSize = reader.readInt();
        bytesRead += 4;
        this.recordSize = reader.readShort();
        bytesRead += 2;
        this.rangeSize = reader.readShort();
        bytesRead += 2;
        int recordCount = reader.readInt();
        bytesRead += 4;
        // A negative count is rejected before it can size any table or list.
        if (recordCount < 0) {
            throw new IOException("Invalid record count: " + recordCount);
        }
        this.recordsOffset = reader.readInt();
        bytesRead += 4;
        int rangeCount = reader.readInt();
        bytesRead += 4;
        this.rangesOffset = reader.readInt();
        bytesRead += 4;
        int levelOffset = reader.readInt();
        bytesRead += 4;
        int levelValue = reader.readInt();
        bytesRead += 4;
        // The stored level offset is relative. For a tree starting at 1000, a stored 64 becomes
        // 1064, and writeHeader subtracts the start again.
        this.setHierarchyValue(this.level, (int)((long)levelOffset + this.getReport().getStartOffset()));
        this.getSummaryStore().setLevelValue(this.level, levelValue);
        // Older headers are shorter; the optional fields follow only if present.
        if (bytesRead < headerSize) {
            this.hierarchyOffset = reader.readInt();
            bytesRead += 4;
            // For a non-hierarchical level the recorded hierarchy offset is dropped to -1, so
            // readData does not read that table.
            if (!this.levels.isHierarchical()) {
                this.hierarchyOffset = -1;
            }
        }

        int reserved = -1;
        if (bytesRead < headerSize) {
            reserved = reader.readInt();
            bytesRead += 4;
        }

        // A 40-byte header has only the hierarchy and reserved slots after the fixed part, so its
        // reserved slot is taken as the spill offset. A 36- or 32-byte header leaves reserved at
        // -1, which means no spill area.
        if (bytesRead < headerSize) {
            this.spillOffset = reader.readInt();
            bytesRead += 4;
        } else {
            this.spillOffset = reserved;
        }

        // Entry sizes and counts are applied only after every header field is read, so the tables
        // take the widths the file declares.
        this.records.setPageSize(this.recordSize);
        this.ranges.setPageSize(this.rangeSize);
        this.hierarchy.setPageSize(this.hierarchyEntrySize);
        this.records.setCount(recordCount);
        this.ranges.setCount(rangeCount);
        // The hierarchy count is set to the record count, giving one hierarchy entry per group.
        this.hierarchy.setCount(recordCount);
        if (this.spillOffset != -1) {
            // This only creates the list; readSpillEntries fills it during readData.
            this.spillEntries = new ArrayList(recordCount);
        }

        // Leaves the reader exactly at the header's declared end, even when it is longer than 44
        // bytes.
        reader.skipBytes(headerSize - bytesRead);
    }

    /**
     * Always writes the full 44-byte layout that readHeader understands, with -1 in the reserved
     * slot, at the stream's current position. The offset fields are recorded as they stand at call
     * time; only writeTo, readHeader and writeSpillData change them.
     */
    void writeHeader() throws IOException {
        byte[] buffer = new byte[44];
        int offset = 0;
        ByteCodec.putInt(44L, buffer, offset);
        offset += 4;
        ByteCodec.putShort(this.recordSize, buffer, offset);
        offset += 2;
        ByteCodec.putShort(this.rangeSize, buffer, offset);
        offset += 2;
        ByteCodec.putInt((long)this.records.getCount(), buffer, offset);
        offset += 4;
        ByteCodec.putInt((long)this.recordsOffset, buffer, offset);
        offset += 4;
        ByteCodec.putInt((long)this.ranges.getCount(), buffer, offset);
        offset += 4;
        ByteCodec.putInt((long)this.rangesOffset, buffer, offset);
        offset += 4;
        // Converts the absolute level start back to an offset from the tree start.
        int levelOffset = (int)((long)this.getHierarchyValue(this.level) - this.getReport().getStartOffset());
        ByteCodec.putInt((long)levelOffset, buffer, offset);
        offset += 4;
        int levelValue = this.getSummaryStore().getLevelValue(this.level);
        ByteCodec.putInt((long)levelValue, buffer, offset);
        offset += 4;
        ByteCodec.putInt((long)this.hierarchyOffset, buffer, offset);
        offset += 4;
        ByteCodec.putInt(-1L, buffer, offset);
        offset += 4;
        ByteCodec.putInt((long)this.spillOffset, buffer, offset);
        offset += 4;
        CrystalAssert.check(offset == 44);
        this.report.getStream().write(buffer);
    }

    /**
     * Both accessors go through the summary store's level start. Reads are keyed by level index,
     * but writes are keyed by the GroupLevel looked up in the field set.
     */
    int getHierarchyValue(int levelIndex) {
        return this.getSummaryStore().getLevelStart(levelIndex);
    }

    void setHierarchyValue(int levelIndex, int value) {
        GroupLevel groupLevel = this.getFieldSet().getLevel(levelIndex);
        this.getSummaryStore().setLevelStart(groupLevel, value);
    }

    /**
     * Reads the sections sequentially, with no seeking, in the order writeTo writes them: records,
     * ranges, hierarchy, spill. A section whose offset is -1 must therefore also be absent from
     * the input. A spill area is read as its entry table followed by its string bytes.
     */
    void readData(RecordReader reader) throws IOException, CrosstabException {
        this.records.readFrom(reader);
        if (this.rangesOffset != -1) {
            this.ranges.readFrom(reader);
        }

        if (this.hierarchyOffset != -1) {
            this.hierarchy.readFrom(reader);
        }

        if (this.spillOffset != -1) {
            this.readSpillEntries(reader);
            this.writeSpillData(reader);
        }

    }

    /**
     * Reads one 8-byte offset and length pair per record. An offset below -1, or a length outside
     * 0-100 (the most writeSpillStrings stores), rejects the input.
     */
    private void readSpillEntries(RecordReader reader) throws IOException {
        CrystalAssert.check(this.spillOffset != -1);
        this.spillEntries.clear();
        int count = this.getRecordCount();

        for(int i = 0; i < count; ++i) {
            SpillEntry entry = new SpillEntry();
            entry.offset = reader.readInt();
            entry.length = reader.readInt();
            if (entry.offset < -1 || entry.length < 0 || entry.length > 100) {
                throw new IOException("Invalid spill entry at index " + i);
            }
            this.spillEntries.add(entry);
        }

    }

    /**
     * Copies the label bytes that follow the entry table to the end of this tree's stream and
     * moves spillOffset there, so readSpilledText can find them. The byte count is the sum of the
     * stored entries' lengths, so the strings must sit packed with no gaps.
     */
    private void writeSpillData(RecordReader reader) throws IOException {
        RecordFile file = this.report.getStream();
        long end = file.getLength();
        file.seek(end);
        this.spillOffset = (int)(end - this.getReport().getStartOffset());
        int count = this.spillEntries.size();
        // The entry table is not copied, so offsets shift back by its size.
        int tableSize = 8 * count;
        long dataSize = 0L;

        for(int i = 0; i < count; ++i) {
            SpillEntry entry = (SpillEntry)this.spillEntries.get(i);
            if (entry.offset != -1) {
                dataSize += (long)entry.length;
                entry.offset -= tableSize;
            }
        }

        // Guards the int cast used to size the copy buffer.
        if (dataSize > (long)Integer.MAX_VALUE) {
            throw new IOException("Invalid spill data size: " + dataSize);
        }

        byte[] data = new byte[(int)dataSize];
        reader.readBytes(data);
        file.write(data);
    }

    /**
     * Empties the three tables only; offsets and spill entries stay as they were.
     */
    void clearAll() {
        this.records.clear();
        this.ranges.clear();
        this.hierarchy.clear();
    }

    /**
     * Walks the sibling chain from the first record under a GroupPath whose length is this level's
     * index, adding each node through addRecord. The scratch range is recreated with no group
     * level before the walk. Afterwards clearAll runs, and spillEntries is refilled with one
     * zeroed entry per record the store then reports.
     */
    void buildFrom(RecordBase base) throws IOException, CrosstabException {
        int[] path = new int[this.level];
        RecordNode node = base.getFirstRecord(new GroupPath(path));
        this.currentGroup = new GridRange(0, 0, 0, 0, (GroupLevel)null);

        while(node != null) {
            this.addRecord(node);
            node = node.getNext();
        }

        this.clearAll();
        if (this.spillEntries != null) {
            // removeAll on the list itself empties it while keeping the same instance.
            this.spillEntries.removeAll(this.spillEntries);
        } else {
            this.spillEntries = new ArrayList(this.records.getCount());
        }

        for(int i = this.getRecordCount(); i > 0; --i) {
            SpillEntry entry = new SpillEntry();
            this.spillEntries.add(entry);
        }

    }

    /**
     * Each section's offset is taken as the stream length just before it is written, relative to
     * the tree start, so the stream is expected to be positioned at its end. Empty range and
     * hierarchy tables are not written and keep their previous offsets. Only level 1 with a
     * non-null base gets a spill area.
     */
    void writeTo(RecordBase base) throws IOException, CrosstabException {
        RecordFile file = this.report.getStream();
        int start = (int)this.getReport().getStartOffset();
        this.recordsOffset = (int)file.getLength() - start;
        this.records.writeTo(file);
        if (this.ranges.getCount() != 0) {
            this.rangesOffset = (int)file.getLength() - start;
            this.ranges.writeTo(file);
        }

        if (this.hierarchy.getCount() != 0) {
            this.hierarchyOffset = (int)file.getLength() - start;
            this.hierarchy.writeTo(file);
        }

        if (this.getLevel() == 1 && base != null) {
            this.spillOffset = (int)(file.getLength() - (long)start);
            this.writeSpillStrings(base);
        }

    }

    /**
     * Writes every entry's offset and length pair at the start of the spill area and leaves the
     * stream just past the table. If the list is null the seek still happens, but nothing is
     * written.
     */
    private void writeSpillEntries(RecordBase base) throws IOException {
        CrystalAssert.check(this.spillOffset != -1);
        RecordFile file = this.report.getStream();
        file.seek(this.report.getStartOffset() + (long)this.spillOffset);
        if (this.spillEntries == null) {
            return;
        }

        int count = this.spillEntries.size();
        byte[] buffer = new byte[count * 8];
        int offset = 0;

        for(int i = 0; i < count; ++i) {
            SpillEntry entry = (SpillEntry)this.spillEntries.get(i);
            ByteCodec.putInt((long)entry.offset, buffer, offset);
            offset += 4;
            ByteCodec.putInt((long)entry.length, buffer, offset);
            offset += 4;
        }

        file.write(buffer);
    }

    /**
     * Writes each record's label, last record first, after the table placeholder. Each label takes
     * two bytes per character plus two zero bytes, so a 4-character label needs 10 bytes. A label
     * of 50 characters or more needs at least 102 bytes, so it gets offset -1 and length 0 and is
     * formatted on demand. Offsets are relative to the spill area start, so the first string sits
     * at 8 times the record count.
     */
    private void writeSpillStrings(RecordBase base) throws IOException, CrosstabException {
        CrystalAssert.check(this.spillOffset != -1);
        CrystalAssert.check(this.getLevel() == 1);
        RecordFile file = this.report.getStream();
        // Reserve room for the entry table; it is rewritten once the offsets are known.
        this.writeSpillEntries(base);
        long start = this.report.getStartOffset();
        byte[] buffer = new byte[100];

        for(int i = this.getRecordCount() - 1; i >= 0; --i) {
            String text = base.getSpilledText(i);
            // The position is taken before writing, so it is where this label begins.
            long relative = file.getFilePointer() - start - (long)this.spillOffset;
            int byteLength = (text.length() + 1) * 2;
            SpillEntry entry = (SpillEntry)this.spillEntries.get(i);
            if (byteLength <= 100) {
                StringCodec.writeString(text, buffer, 0);
                // Sets the two terminator bytes explicitly, because the shared buffer may still
                // hold bytes from a longer earlier label.
                buffer[byteLength - 1] = 0;
                buffer[byteLength - 2] = 0;
                file.write(buffer, 0, byteLength);
                entry.offset = (int)relative;
                entry.length = byteLength;
            } else {
                entry.offset = -1;
                entry.length = 0;
            }
        }

        // Rewrites the table now that every offset is known, then returns to the end of the
        // strings so later writes follow them.
        long filePointer = file.getFilePointer();
        this.writeSpillEntries(base);
        file.seek(filePointer);
    }

    /**
     * node must be a RangedRecord. A ranged record adds one range entry per range, then a record
     * entry spanning those range indexes. For example, with 5 ranges already stored and two ranges
     * of 3 and 4 records starting at 10, ranges 5 and 6 start at 10 and 13 and carry the group
     * index as last, and the record entry holds first 5 and last 6.
     */
    void addRecord(RecordNode node) throws CrosstabException {
        GroupLevel groupLevel = this.getGroupNode();
        CrystalAssert.check(node instanceof RangedRecord);
        RangedRecord record = (RangedRecord)node;
        if (record.isRanged()) {
            int rangeCount = record.getRangeCount();
            int firstRange = this.ranges.getCount();
            int lastRange = firstRange + rangeCount - 1;
            int start = record.getStart(false);

            for(int i = 0; i < rangeCount; ++i) {
                int rangeFirst = record.getRangeFirst(i);
                int rangeLength = record.getRangeSize(i);
                this.currentGroup.set(rangeFirst, start, rangeLength, record.getGroupIndex());
                this.ranges.writeGroup(this.currentGroup);
                start += rangeLength;
            }

            this.currentGroup.set(firstRange, node.getStart(false), node.getCount(), lastRange);
            this.currentGroup.setRanged(true);
            if (node.isOthers()) {
                this.currentGroup.setOthers(true);
            }
        } else {
            // A plain record stores its sort-order record as first and its group index as last.
            this.currentGroup.set(record.getSortOrderRecord(), node.getStart(false), node.getCount(), record.getGroupIndex());
        }

        this.records.writeGroup(this.currentGroup);
        // Hierarchical levels add one level entry per record, which keeps hierarchy entry i
        // aligned with record i.
        if (groupLevel.isHierarchical()) {
            SpilledSubtotalLevel.LevelEntry entry = new SpilledSubtotalLevel.LevelEntry(node.getLevel(), node.getChildCount());
            this.hierarchy.writeLevel(entry);
        }

    }

    /**
     * Builds the same table layout as addRecord, but from a GroupSource group. The scratch range
     * is created lazily with this level's group level. A merged group is treated as ranged, and
     * its range entries and group entry are added below.
     */
    void addGroup(GroupSource.Group group) throws CrosstabException {
        if (this.currentGroup == null) {
            this.currentGroup = new GridRange(0, 0, 0, 0, this.levels);
        }

        if (group.isMergedGroup()) {
            this.currentGroup.set(0, group.getPrintTimeRecordN(), group.getNRecords(), 0);
            this.currentGroup.setRanged(true);
            if (group.isOthersGroup()) {
                this.currentGroup.setOthers(true);
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug(new StringBuilder().append("GroupLevel: ").append(group.getGroupLevel()).append(", MergedGroup: true").append(", OthersGroup: ").append(group.isOthersGroup()).append(", PrintTimeRecordN: ").append(group.getPrintTimeRecordN()).append(", NRecords: ").append(group.getNRecords()).toString());
            }
        } else {
            this.currentGroup.set(group.getSortOrderRecordN(), group.getPrintTimeRecordN(), group.getNRecords(), 0);
            if (LOG.isDebugEnabled()) {
                LOG.debug(new StringBuilder().append("GroupLevel: ").append(group.getGroupLevel()).append(", MergedGroup: false").append(", SortOrderRecordN: ").append(group.getSortOrderRecordN()).append(", PrintTimeRecordN: ").append(group.getPrintTimeRecordN()).append(", NRecords: ").append(group.getNRecords()).toString());
            }
        }

        // Summaries are stored against currentGroup as it was just set from the group, before the
        // range loop below reuses it for range entries.
        this.fillSummaries(this.currentGroup, group);
        if (this.currentGroup.isRanged()) {
            int rangeCount = group.getNSortOrderRecordRanges();
            int printTimeRecord = group.getPrintTimeRecordN();
            int firstRange = this.ranges.getCount();
            int lastRange = firstRange + rangeCount - 1;
            // last is read before the loop, so every range entry of this group carries the value
            // set above; that value is 0 for a merged group.
            int last = this.currentGroup.getLast();
            if (LOG.isDebugEnabled()) {
                LOG.debug("NRanges: " + rangeCount + ", BasePrintTimeRecordN: " + printTimeRecord + ", RangeStart: " + firstRange);
            }

            for(int i = 0; i < rangeCount; ++i) {
                int firstRecord = group.getFirstRecordNumberInRange(i);
                int recordCount = group.getNRecordsInRange(i);
                this.currentGroup.set(firstRecord, printTimeRecord, recordCount, last);
                this.ranges.writeGroup(this.currentGroup);
                // Each range's print-time start follows the previous range, e.g. ranges of 4 and 2
                // records from record 20 start at 20 and 24.
                printTimeRecord += recordCount;
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Range " + i + ", firstRecordN: " + firstRecord + ", nRecords: " + recordCount);
                }
            }

            // The group entry now points at range indexes firstRange..lastRange. When there are no
            // ranges, lastRange is firstRange - 1.
            this.currentGroup.set(firstRange, group.getPrintTimeRecordN(), group.getNRecords(), lastRange);
            this.currentGroup.setRanged(true);
            if (group.isOthersGroup()) {
                this.currentGroup.setOthers(true);
            }
        }

        this.records.writeGroup(this.currentGroup);
        // Adds one hierarchy entry per group so that hierarchy indexes match record indexes.
        if (this.levels.isHierarchical()) {
            SpilledSubtotalLevel.LevelEntry entry = new SpilledSubtotalLevel.LevelEntry(group.getLevelInHierarchy(), group.getNChildrenInHierarchy());
            this.hierarchy.writeLevel(entry);
            if (LOG.isDebugEnabled()) {
                LOG.debug("HierarchyLevel: " + group.getLevelInHierarchy() + ", NChildrenInHierarchy: " + group.getNChildrenInHierarchy());
            }
        }

    }

    /**
     * Collects one value per visible field of this level, keyed by GroupField2 object identity, so
     * distinct field objects never collide even if they compare equal. Hidden fields are left out
     * of the map entirely.
     */
    private void fillSummaries(GridRange range, GroupSource.Group group) throws CrosstabException {
        int fieldCount = this.levels.getFieldCount();
        Map values = new IdentityHashMap(fieldCount);
        Object previousField = null;
        Object previousValue = null;

        for(int i = 0; i < fieldCount; ++i) {
            GridField field = this.levels.getField(i);
            if (!field.isHidden()) {
                GroupField2 groupField = field.getGroupField();
                CrystalValue value = group.fetchSummarizedValue(groupField);
                // The UNINITIALIZED sentinel is stored as null, so the summary store sees no value
                // for that field.
                if (value == SpecialCrystalValue.UNINITIALIZED) {
                    value = null;
                }

                values.put(groupField, value);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Summary Field: " + groupField.getName() + ", Value:" + (value != null ? value.toString() : "<null>"));
                }
            }
        }

        this.getSummaryStore().putSummaries(range, values);
    }

    /**
     * One hierarchy table entry: a 2-byte level at byte 0 and a 4-byte count at byte 2, 6 bytes in
     * all, matching hierarchyEntrySize.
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

        byte[] toBytes() {
            byte[] bytes = new byte[6];
            ByteCodec.putShort(this.level, bytes, 0);
            ByteCodec.putInt32(this.count, bytes, 2);
            return bytes;
        }
    }

    /**
     * Plain holder filled by HierarchyIndex.getRange; getRange decides which value goes into each
     * field.
     */
    public static class HierarchyRange {
        private int first;
        private int count;
        private int children;
        private int level;

        HierarchyRange(int first, int count, int children, int level) {
            this.first = first;
            this.count = count;
            this.children = children;
            this.level = level;
        }

        void set(int first, int count, int children, int level) {
            this.first = first;
            this.count = count;
            this.children = children;
            this.level = level;
        }

        public int getFirst() {
            return this.first;
        }

        public int getCount() {
            return this.count;
        }

        public int getChildren() {
            return this.children;
        }

        public int getLevel() {
            return this.level;
        }
    }

    /**
     * Filled by computeParents. parent is the index of the enclosing entry, or -1 at the top
     * level. childCount ends as the total number of entries nested below, not just the direct
     * children.
     */
    static class HierarchyNode {
        private int parent = -1;
        private int childCount = 0;

        int getParent() {
            return this.parent;
        }

        void setChildCount(int childCount) {
            this.childCount = childCount;
        }

        int getChildCount() {
            return this.childCount;
        }

        void setParent(int parent) {
            this.parent = parent;
        }
    }

    /**
     * Hierarchy table whose parent and descendant data are derived lazily from the stored levels.
     * The result is cached until writeLevel adds an entry.
     */
    static class HierarchyIndex extends PagedStore {
        private SpilledSubtotalLevel.LevelEntry levelCache = null;
        private SpilledSubtotalLevel.HierarchyRange rangeCache = null;
        private ArrayList nodes = null;
        private boolean computed = false;

        /**
         * Pads the list with nulls up to index. For example, with size 1 and index 3, two nulls
         * are added and the value lands at index 3.
         */
        private static void setAt(ArrayList list, int index, Object value) {
            int size = list.size();
            if (index < size) {
                list.set(index, value);
            } else {
                list.ensureCapacity(index + 1);

                for(int i = 0; i < index - size; ++i) {
                    list.add((Object)null);
                }

                list.add(value);
            }

        }

        // Derives each entry's parent and descendant count from the stored level sequence.
        void computeParents() {
            // The derived nodes are kept until writeLevel clears the flag.
            if (this.computed) {
                return;
            }

            int count = this.getCount();
            if (count <= 0) {
                this.computed = true;
                return;
            }

            this.nodes = new ArrayList();
            this.nodes.ensureCapacity(count);

            for(int i = 0; i < count; ++i) {
                this.nodes.add(new SpilledSubtotalLevel.HierarchyNode());
            }

            // parentStack[d] holds the parent index for entries at depth d, starting with -1 for
            // depth 0.
            ArrayList parentStack = new ArrayList();
            int depth = 0;
            setAt(parentStack, depth, new Integer(-1));
            int parent = -1;

            // Entries are read as a pre-order walk whose level rises by at most one step at a
            // time. One extra pass at index count, with delta -depth, closes every open level.
            // Trace for levels 0,1,2,1: entry 1 opens depth 1 under entry 0 and entry 2 opens
            // depth 2 under entry 1. Entry 3 closes depth 2, adds entry 1's count of 1 to entry 0,
            // then counts itself, so entry 0 ends with 3 and entry 1 with 1.
            for(int index = 0; index < count + 1; ++index) {
                SpilledSubtotalLevel.LevelEntry entry = null;
                int delta;
                if (index < count) {
                    entry = this.readLevel(index);
                    delta = entry.getLevel() - depth;
                } else {
                    delta = -depth;
                }

                if (delta > 0) {
                    // A jump of more than one level, or a first entry deeper than level 0, fails
                    // this assertion.
                    CrystalAssert.check(delta == 1 && index >= 1);
                    parent = index - 1;
                    depth += delta;
                    setAt(parentStack, depth, new Integer(parent));
                } else if (delta < 0) {
                    // Each step pops one level and folds the closed parent's total into the parent
                    // above it, so descendant counts roll up one level at a time.
                    for(int step = 0; step > delta; --step) {
                        SpilledSubtotalLevel.HierarchyNode child = (SpilledSubtotalLevel.HierarchyNode)this.nodes.get(parent);
                        --depth;
                        parent = (Integer)parentStack.get(depth);
                        if (parent >= 0) {
                            SpilledSubtotalLevel.HierarchyNode parentNode = (SpilledSubtotalLevel.HierarchyNode)this.nodes.get(parent);
                            parentNode.setChildCount(parentNode.getChildCount() + child.getChildCount());
                        }
                    }
                }

                // Each entry counts once toward its immediate parent here; deeper totals are added
                // when their levels close.
                if (parent >= 0) {
                    SpilledSubtotalLevel.HierarchyNode parentNode = (SpilledSubtotalLevel.HierarchyNode)this.nodes.get(parent);
                    parentNode.setChildCount(parentNode.getChildCount() + 1);
                }

                if (entry != null) {
                    SpilledSubtotalLevel.HierarchyNode node = (SpilledSubtotalLevel.HierarchyNode)this.nodes.get(index);
                    node.setParent(parent);
                }
            }

            this.computed = true;
        }

        /**
         * Returns one shared LevelEntry that the next call overwrites; callers must not keep it.
         */
        private SpilledSubtotalLevel.LevelEntry readLevel(int index) {
            byte[] bytes = this.getEntryBytes(index);
            int levelValue = ByteCodec.getShort(bytes, 0);
            int childCount = ByteCodec.getInt(bytes, 2);
            if (this.levelCache == null) {
                this.levelCache = new SpilledSubtotalLevel.LevelEntry(levelValue, childCount);
            } else {
                this.levelCache.setLevel(levelValue);
                this.levelCache.setCount(childCount);
            }

            return this.levelCache;
        }

        /**
         * Computes parents if needed, then fills the single cached range. In order, it passes the
         * stored level, the stored count, the computed parent index and the computed descendant
         * count as first, count, children and level.
         */
        SpilledSubtotalLevel.HierarchyRange getRange(int index) {
            if (!this.computed) {
                this.computeParents();
            }

            byte[] bytes = this.getEntryBytes(index);
            int levelValue = ByteCodec.getShort(bytes, 0);
            int childCount = ByteCodec.getInt(bytes, 2);
            SpilledSubtotalLevel.HierarchyNode node = (SpilledSubtotalLevel.HierarchyNode)this.nodes.get(index);
            if (this.rangeCache == null) {
                this.rangeCache = new SpilledSubtotalLevel.HierarchyRange(levelValue, childCount, node.getParent(), node.getChildCount());
            } else {
                this.rangeCache.set(levelValue, childCount, node.getParent(), node.getChildCount());
            }

            return this.rangeCache;
        }

        /**
         * Adding an entry invalidates the derived parents, so the next getRange recomputes them
         * all.
         */
        void writeLevel(SpilledSubtotalLevel.LevelEntry entry) throws CrosstabException {
            this.loadBytes(entry.toBytes());
            this.computed = false;
        }
    }

    /**
     * Entries are 16 bytes read as four ints. Decoded groups take the enclosing level's
     * GroupLevel.
     */
    private class RecordStore extends PagedStore {
        private GridRange cachedGroup = null;

        RecordStore() {
        }

        @Override
        public void loadBytes(byte[] bytes) throws CrosstabException {
            super.loadBytes(bytes);
        }

        /**
         * The same GridRange instance is returned and updated on every call.
         */
        GridRange getGroup(int index) {
            byte[] bytes = this.getEntryBytes(index);
            int first = ByteCodec.getInt(bytes, 0);
            int start = ByteCodec.getInt(bytes, 4);
            int count = ByteCodec.getInt(bytes, 8);
            int last = ByteCodec.getInt(bytes, 12);
            if (this.cachedGroup == null) {
                this.cachedGroup = new GridRange(first, start, count, last, SpilledSubtotalLevel.this.levels);
            } else {
                this.cachedGroup.setFirst(first);
                this.cachedGroup.setStart(start);
                this.cachedGroup.setCount(count);
                this.cachedGroup.setLast(last);
            }

            return this.cachedGroup;
        }

        int getStartOf(int index) {
            byte[] bytes = this.getEntryBytes(index);
            int start = ByteCodec.getInt(bytes, 4);
            return start;
        }

        /**
         * An index past the last entry reports size 0 instead of reading.
         */
        int getSizeOf(int index) {
            if (index >= this.getCount()) {
                return 0;
            } else {
                byte[] bytes = this.getEntryBytes(index);
                int count = ByteCodec.getInt(bytes, 8);
                return count;
            }
        }

        /**
         * Adds one 16-byte entry encoded by the range itself.
         */
        void writeGroup(GridRange group) throws CrosstabException {
            byte[] bytes = new byte[16];
            group.writeBytes(bytes);
            this.loadBytes(bytes);
        }

        int findIndex(int recordNumber) {
            return this.binarySearch(recordNumber, 0, this.getCount());
        }

        // Checks the last hit (and its successor) before falling back to a binary search.
        private int binarySearch(int recordNumber, int low, int high) {
            // The previous hit is kept in lastIndex, so sequential lookups usually finish without
            // searching. With entries covering 0-2, 3-4 and 5-8 and lastIndex 0, record 3 moves
            // directly to index 1. Record 7 misses the hint, sets low to 1 and is then found at
            // index 2 by the search.
            CrystalAssert.check(low <= high && high <= this.getCount());
            int mid;
            if (this.lastIndex < high && this.lastIndex >= low) {
                mid = this.lastIndex;
                byte[] bytes = this.getEntryBytes(mid);
                int start = ByteCodec.getInt(bytes, 4);
                int end = start + ByteCodec.getInt(bytes, 8) - 1;
                // A record one past this entry's end is taken to belong to the next entry without
                // reading that entry. If no entry exists below high, IndexOutOfBoundsException is
                // thrown.
                if (recordNumber >= start && recordNumber <= end + 1) {
                    if (recordNumber == end + 1) {
                        if (mid + 1 >= high) {
                            throw new IndexOutOfBoundsException();
                        }

                        ++mid;
                        this.lastIndex = mid;
                    }

                    return this.lastIndex;
                }

                // A missed hint narrows the bounds to one side of it before the regular search
                // begins.
                if (recordNumber < start) {
                    high = mid;
                } else if (recordNumber > end) {
                    low = mid + 1;
                }
            } else {
                mid = (low + high) / 2;
            }

            while(low < high) {
                byte[] bytes = this.getEntryBytes(mid);
                int start = ByteCodec.getInt(bytes, 4);
                int end = start + ByteCodec.getInt(bytes, 8) - 1;
                if (recordNumber < start) {
                    high = mid;
                } else {
                    // A hit is remembered so the next lookup can start from it.
                    if (recordNumber <= end) {
                        this.lastIndex = mid;
                        return this.lastIndex;
                    }

                    low = mid + 1;
                }

                mid = (low + high) / 2;
            }

            // A record that no entry in low..high-1 covers yields index 0.
            return 0;
        }

        GridRange getGroupAt(int recordNumber) {
            return this.getGroup(this.findIndex(recordNumber));
        }

        GridRange getGroupInRange(int recordNumber, int low, int high) {
            // high arrives inclusive and is made exclusive for the search.
            return this.getGroup(this.binarySearch(recordNumber, low, high + 1));
        }
    }

    /**
     * Offset is relative to the spill area start, or -1 when the label was not stored; length is
     * the stored byte count.
     */
    private class SpillEntry {
        public int offset;
        public int length;

        public SpillEntry() {
            this.offset = 0;
            this.length = 0;
        }
    }
}
