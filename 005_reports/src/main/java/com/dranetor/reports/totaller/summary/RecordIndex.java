/*
 * Keeps an index of fixed-size entries, each tying a section key to a grid offset, in a
 * byte-record store, with a parallel list holding the grid object for each entry. store() finds a
 * key with a linear scan, then either attaches a grid to the matching entry or appends a new entry
 * and its grid. lookup() returns the entry's offset together with any grid attached to it.
 * setCount() must set the entry capacity before load() reads that many entries back from a block
 * stream. onChanged() writes the entries out only once a group list exists and entries are
 * present.
 */
package com.dranetor.reports.totaller.summary;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.streams.BlockReader;
import com.jalrolor.reports.common.filemanagement.LERawData;
import com.dranetor.reports.common.io.GridStream;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.GridSection;
import com.dranetor.reports.reportdefinition.ReportObject2;
import com.dranetor.reports.totaller.CrossTabGrid;
import com.dranetor.reports.totaller.SectionList;
import com.dranetor.reports.totaller.TotallerException;

import java.util.ArrayList;
import java.util.List;

/**
 * Manage the iteration and access to the summary collection
 */
class RecordIndex implements TotalStore {

    // storage modes
    static final int MODE_SHORT = 12;
    /**
     * MODE_SHORT and MODE_LONG are also the store's element size in bytes; a serialized entry
     * takes 16 bytes, and compareEntries chooses exact or range matching from this size.
     */
    static final int MODE_LONG = 16;

    /**
     * Grid objects kept by entry index, so slot n belongs to store entry n; the list is created
     * lazily and padded with nulls for entries already in the store.
     */
    private List groups = null;
    private EntryStore store = new EntryStore();

    private int initialCapacity = 0;

    /**
     * The default uses the 16-byte long mode, where an entry matches a range of records.
     */
    RecordIndex() {
        initStore(MODE_LONG); // long mode
    }

    RecordIndex(int mode) {
        initStore(mode);
    }

    private void initStore(int mode) {
        initialCapacity = mode;
        store.setElementSize(initialCapacity);
    }

    /**
     * Bounds how many entries can be appended and tells load() how many entries to read back.
     */
    public void setCount(int nGroup) {
        store.setCapacity(nGroup);
    }

    public int getCount() {
        return store.getCount();
    }

    /**
     * Created on first use with one null slot per stored entry, so entries loaded from a stream
     * line up with their slots; insert() then appends one slot per new entry to keep the list and
     * the store in step.
     */
    private List getGroupList() {
        if (groups == null) {
            int count = getCount();
            groups = new ArrayList(count);
            for (int n = 0; n < count; n++) {
                groups.add(null);
            }
        }
        return groups;
    }

    /**
     * Reads the stored entries from the reader.
     */
    public void load(BlockReader reader) throws TotallerException {
        CrystalAssert.check(reader != null);
        store.readBlocks(reader);
    }

    public void onChanged(GridStream stream) throws TotallerException {
        // No blocks are written when no group list was ever built or nothing is stored.
        if (groups == null) {
            return;
        }
        if (groups.size() == 0) {
            return;
        }
        if (store.getCount() == 0) {
            return;
        }
        store.writeBlocks(stream.getWriter());
    }

    private int findIndex(SectionList section) throws TotallerException {
        // Only IndexKey sections can be located. The key's position, its length and the field's
        // layout flags become the probe's group level, record number and cross-tab index, and the
        // result is the entry index or -1.
        if (! (section instanceof IndexKey)) {
            throw new IllegalArgumentException();
        }
        IndexKey key = (IndexKey) section;
        CrystalAssert.check(store != null);
        int nPrintTimeRecord = store.findEntry(key.position, key.length,
                                               getKeySize(key));
        CrystalAssert.check(nPrintTimeRecord < store.getCount());
        return nPrintTimeRecord;
    }

    private short getKeySize(IndexKey key) {
        return key.field.getLayoutFlags();
    }

    /**
     * Returns offset to grid
     */
    public CrossTabOffset lookup(SectionList section) throws TotallerException {
        CrossTabGrid grid = null;
        // Returns null when no entry matches; otherwise the offset comes from the stored entry,
        // and the grid stays null until store() has attached one.
        int nGroup = findIndex(section);
        if (nGroup == -1) {
            return null;
        }
        IndexEntry entry = store.getEntry(nGroup);
        CrystalAssert.check(entry.offsetToGrid != -1);

        List list = getGroupList();
        CrystalAssert.check(list != null);
        if (list.get(nGroup) != null) {
            grid = (CrossTabGrid) list.get(nGroup);
        }
        return new CrossTabOffset(grid, entry.offsetToGrid);
    }

    /**
     * put section in map if not exist, else update map.
     */
    public void store(SectionList section,
                      CrossTabGrid grid,
                      int skipRecordCount,
                      int offset) throws TotallerException {
        // Building the group list before insert() matters: it pads for the existing entries first,
        // so the grid that insert() appends lands at the new entry's index.
        List list = getGroupList();
        int nGroup = findIndex(section);
        // A found entry only takes a grid into its still-empty slot, and callers must then pass -1
        // for both count and offset; a new key must supply both.
        if (nGroup != -1) {
            CrystalAssert.check(skipRecordCount == -1 && offset == -1);
            CrystalAssert.check(list.get(nGroup) == null);
            list.set(nGroup, grid);
        } else {
            CrystalAssert.check(skipRecordCount != -1 && offset != -1);
            insert(section, grid, skipRecordCount, offset);
        }
    }

    private void insert(SectionList section,
                        CrossTabGrid grid,
                        int printTimeRecordN,
                        int offset) throws TotallerException {
        // The cross-tab index comes from the section format's layout flags, and for an IndexKey
        // that format is its field, which is the same value findIndex() probes with, so a later
        // lookup of this key matches the new entry.
        CrossTabObject root = (CrossTabObject) section.getSectionFormat();
        IndexKey key = (IndexKey) section;
        short nSkipField = root.getLayoutFlags();
        int recordCount = key.position;
        // Constructor order is groupLevel, printTimeRecordN, nRecords, crossTabIndex,
        // offsetToGrid: position becomes the group level, length the record number, the skip count
        // the number of records covered, and offset the grid offset.
        IndexEntry entry =
            new IndexEntry
                (
                    key.position,
                    key.length,
                    printTimeRecordN,
                    nSkipField,
                    offset
                );
        store.storeEntry(entry);
        getGroupList().add(grid);
    }

    public void removeByField(GridSection field) {

    }

    public void clear() {

    }

    public void flush() {
        store.shrinkToCount();
    }

    /**
     * One index entry; toBytes() and the byte[] constructor share one layout of two shorts then
     * three ints, 16 bytes in all, in the order groupLevel, crossTabIndex, printTimeRecordN,
     * offsetToGrid, nRecords.
     */
    private class IndexEntry {
        int groupLevel = 0;
        int crossTabIndex = 0;
        int printTimeRecordN = 0;
        int offsetToGrid = 0;
        int nRecords = 0;
        IndexEntry
            (
                int groupLevel,
                int printTimeRecordN,
                int nRecords,
                int crossTabIndex,
                int offsetToGrid
            ) {
            this.groupLevel = groupLevel;
            this.printTimeRecordN = printTimeRecordN;
            this.nRecords = nRecords;
            this.crossTabIndex = crossTabIndex;
            this.offsetToGrid = offsetToGrid;
        }

        /**
         * Decodes a record from the store. Every field is read at once, which matters because
         * getElement() returns a buffer that its next call overwrites.
         */
        IndexEntry(byte[] data) throws TotallerException {
            if (data == null) {
                throw new NullPointerException(); 
            }
            int offset = 0;
            groupLevel = LERawData.getShort(data, offset);
            offset += 2;
            crossTabIndex = LERawData.getShort(data, offset);
            offset += 2;
            printTimeRecordN = (int) LERawData.getInt(data, offset);
            offset += 4;
            offsetToGrid = (int) LERawData.getInt(data, offset);
            offset += 4;
            nRecords = (int) LERawData.getInt(data, offset);
            offset += 4;
        }

        byte[] toBytes() throws TotallerException {
            byte[] data = new byte[16];
            int offset = 0;
            LERawData.putShort(groupLevel, data, offset);
            offset += 2;
            LERawData.putShort(crossTabIndex, data, offset);
            offset += 2;
            LERawData.putLongAsInt((long) printTimeRecordN, data, offset);
            offset += 4;
            LERawData.putLongAsInt((long) offsetToGrid, data, offset);
            offset += 4;
            LERawData.putLongAsInt((long) nRecords, data, offset);
            offset += 4;
            return data;
        }

        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("groupLevel = " + groupLevel + "\n");
            sb.append("printTimeRecordN = " + printTimeRecordN + "\n");
            sb.append("nRecords = " + nRecords + "\n");
            sb.append("crossTabIndex = " + crossTabIndex + "\n");
            sb.append("offsetToGrid = " + offsetToGrid + "\n");
            return sb.toString();
        }
    }

    /**
     * Byte-record store that converts IndexEntry objects to and from records and searches them.
     */
    private class EntryStore extends SpillableRecordList {

        EntryStore() {
            super();
        }

        /**
         * ascending comparison; in long mode an entry covers
         * nRecords records starting at printTimeRecordN
         */
        private int compareEntries(IndexEntry treeEntry, IndexEntry listEntry) {
            // Group level decides first. Example in long mode: a stored entry with
            // printTimeRecordN 10 and nRecords 5 covers records 10 to 14, so a probe at 9 gives
            // -1, a probe at 15 gives 1, and a probe at 12 falls through to the cross-tab index.
            // Short mode needs equal record numbers instead.
            if (treeEntry.groupLevel != listEntry.groupLevel) {
                return (treeEntry.groupLevel < listEntry.groupLevel) ? -1 : 1;
            }
            if (getElementSize() == RecordIndex.MODE_SHORT) {
                if (treeEntry.printTimeRecordN != listEntry.printTimeRecordN) {
                    return (treeEntry.printTimeRecordN < listEntry.printTimeRecordN) ? -1 : 1;
                }
            } else if (getElementSize() == RecordIndex.MODE_LONG) {
                if (treeEntry.printTimeRecordN < listEntry.printTimeRecordN) {
                    return -1;
                }
                // A stored long-mode entry must cover at least one record, or no probe could ever
                // fall inside its range.
                CrystalAssert.check(listEntry.nRecords != 0);
                if (treeEntry.printTimeRecordN >= listEntry.printTimeRecordN + listEntry.nRecords) {
                    return 1;
                }
            }
            if (treeEntry.crossTabIndex != listEntry.crossTabIndex) {
                return (treeEntry.crossTabIndex < listEntry.crossTabIndex) ? -1 : 1;
            }
            return 0;
        }

        /**
         * get object by index
         */
        IndexEntry getEntry(int nEntry) throws TotallerException {
            if (nEntry < 0 && nEntry >= getCount()) {
                throw new IndexOutOfBoundsException();
            }
            return new IndexEntry(getElement(nEntry));
        }

        /**
         * insert
         */
        void storeEntry(IndexEntry map) throws TotallerException {
            // append2 copies only elementSize bytes of the 16-byte serialization and throws once
            // the capacity set through setCount() is reached.
            append2(map.toBytes());
        }

        /**
         * index of item
         */
        int findEntry(int groupLevel,
                      int printTimeRecordN,
                      int crossTabIndex) throws TotallerException {
            // The probe's nRecords and offsetToGrid are zero; it is always the first argument to
            // compareEntries, so only the stored entry's nRecords takes part in the range test.
            return indexOf
                (new IndexEntry(groupLevel, printTimeRecordN, 0, crossTabIndex, 0));
        }

        /**
         * linear search for a matching entry
         */        
        int indexOf(IndexEntry map) throws TotallerException {
            CrystalAssert.check(map != null);
            // Each step decodes one record, so a search takes time in proportion to the entry
            // count, and the first matching entry wins.
            for (int nEntry = 0; nEntry < getCount(); ++ nEntry) {
                IndexEntry listMap = getEntry(nEntry);
                CrystalAssert.check(listMap != null);
                if (compareEntries(map, listMap) == 0) {
                    return nEntry;
                }
            }
            return -1;
        }

    }

    // lookup key for a section in this index
    static class IndexKey implements SectionList {
        final int position;
        final int length;
        final CrossTabObject field;

        IndexKey(int position, int length, CrossTabObject field) {
            this.position = position;
            this.length = length;
            this.field = field;
        }

        public ReportObject2 getSectionFormat() {
            return field;
        }

        public void setSections(ArrayList sections) {}

        public ArrayList getSections() { return null; }

        public ArrayList getItems() { return null; }

        public void setSectionFormat(ReportObject2 section) { }
    }

}
