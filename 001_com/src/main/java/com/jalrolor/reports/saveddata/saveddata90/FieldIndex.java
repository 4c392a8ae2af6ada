package com.jalrolor.reports.saveddata.saveddata90;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.BurstingField;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.IFieldManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Collects values in a sorted pending list, spills them to the pending file as a section, then
 * merges all sections into one in the index file. Once finished, at most one SpilledFieldCursor
 * remains, and the query methods read only that one.
 */
abstract class FieldIndex {
    private static final long MAX_SIZE = 512 * 1024; // 512K
    private static final long CHUNK_SIZE = 64 * 1024; // 64K
    private FieldDefinition field = null;
    private ValueType valueType = null;
    private int indexFlags = 0;
    private Comparator comparator = null;

    private List pendingEntries = new ArrayList(); // List<PendingSpills>
    private List records = new ArrayList();     // List<SpilledFieldCursor>
    private boolean finished = false;
    private int lastIndex = 0;
    private boolean hasNull = false;
    BurstingIndexManager manager = null;

    /**
     * Returns the Comparator used in keeping and searching this index.
     */
    Comparator getComparator() { 
        return comparator; 
    }

    /**
     * Creates a new field index for the given field in the given manager.
     *
     * @param field The BurstingField whose values should be indexed.
     * @param manager The BurstingIndexManager creating this field
     */
    FieldIndex(BurstingField field, BurstingIndexManager manager) {
        // manager is assigned before setField, which reads the comparator from the manager's data
        // context.
        this.manager = manager;
        setField(field.getFieldDefinition());
        // The field's padding: 8 for a string field, else 0.
        indexFlags = field.getMaxLength();
    }

    /**
     * Creates a new empty field index for the given manager.
     *
     * @param manager The BurstingIndexManager creating this field
     */
    FieldIndex(BurstingIndexManager manager) {
        this.manager = manager;
    }

    abstract LEBufferedRandomAccessFile getDataFile() throws IOException;

    abstract LEBufferedRandomAccessFile getNewDataFile() throws IOException;

    abstract LEBufferedRandomAccessFile getIndexFile() throws IOException;

    abstract LEBufferedRandomAccessFile getPendingFile() throws IOException;

    abstract long getDataBaseOffset();

    abstract long getSectionSize();

    abstract long getIndexBaseOffset();

    abstract long getPendingBaseOffset();

    abstract boolean isWritingNewDataFile();

    abstract void setWritingNewDataFile(boolean newValue);

    abstract void setSectionSize(long newSectionSize);

    abstract void setIndexSize(long newIndexSize);


    /**
     * Searches the index for the provided unique value and returns
     * <code>true</code> if it was found.
     */
    boolean lookupValue(CrystalValue value, boolean exportMode, Long recordSize) throws IOException {
        // Callable only after flush or load. With no section, every value is reported absent;
        // getBatch and readRecordsAt return null in that case.
        CrystalAssert.assertTrue(finished);
        CrystalAssert.assertTrue(records.size() <= 1);
        CrystalAssert.assertTrue(pendingEntries.size() == 0);
        boolean result = false;
        // if no records no search to do. just return;
        if (records.size() == 1) {
            SpilledFieldCursor spill = (SpilledFieldCursor)records.get(0);
            result = spill.search(value, exportMode, recordSize);
        }
        return result;
    }

    IndexEntry getBatch(int start, int end) throws IOException {
        CrystalAssert.assertTrue(finished);
        CrystalAssert.assertTrue(records.size() <= 1);
        CrystalAssert.assertTrue(pendingEntries.size() == 0);
        if (records.size() == 1) {
            SpilledFieldCursor spill = (SpilledFieldCursor)records.get(0);
            return spill.getRecord(start, end);
        }
        return null;
    }

    List readRecordsAt(int start) throws IOException {
        CrystalAssert.assertTrue(finished);
        CrystalAssert.assertTrue(records.size() <= 1);
        CrystalAssert.assertTrue(pendingEntries.size() == 0);
        if (records.size() == 1) {
            SpilledFieldCursor spill = (SpilledFieldCursor)records.get(0);
            return spill.getRecords(start);
        }
        return null;
    }

    /**
     * Returns the number of index entries.
     */
    long getCount() {
        // Before flush this counts distinct pending values, the null entry included. After flush
        // it counts the offsets of the merged section, and 0 when there is none.
        long count = 0;
        if (finished) {
            if (records.size() == 1) {
                SpilledFieldCursor spill = (SpilledFieldCursor)records.get(0);
                count = spill.getOffsetCount();
            }
        }
        else {
            count = pendingEntries.size();
        }
        return count;
    }

    /**
     * Keeps pendingEntries in comparator order, with a null entry, if any, at slot 0. lastIndex
     * becomes the first probe of the next findSlot, so a run of equal values finds its entry on
     * the first compare.
     */
    void addValue(CrystalValue value, Batch batch, int offset) {
        {
            int[] slot = new int[1];
            if (!findSlot(value, slot)) {
                final PendingSpills spill;
                if (value == null) {
                    spill = new PendingSpills(value, this);
                    hasNull = true;
                }
                else {
                    spill = new PendingSpills(value, this);
                }
                pendingEntries.add(slot[0], spill);
            }
            lastIndex = slot[0];
        }
        PendingSpills entry = (PendingSpills)pendingEntries.get(lastIndex);
        entry.addEntry(batch, offset);
    }

    /*
     * Flush writes all the pending values to a field index section.  Then it
     * synchronizes the existing field index sections.
     */
    void flush() throws IOException, FileNotFoundException {
        // A repeated flush must find no new pending values and at most one section, which it then
        // merges again.
        if (finished) {
            CrystalAssert.assertTrue(pendingEntries.size() == 0);
            CrystalAssert.assertTrue(records.size() <= 1);
        }

        if (pendingEntries.size() > 0) {
            flushPending();
        }
        // Set only after flushPending, which does nothing once finished is true.
        finished = true;

        if (records.size() == 0) {
            return;
        }
        CrystalAssert.assertTrue(records.size() > 0);

        LEBufferedRandomAccessFile indexDef = getIndexFile();
        final long offset_base = getIndexBaseOffset();
        LEBufferedRandomAccessFile indexData = null;
        // Merged references go to the new data file when the manager is writing one, otherwise to
        // the current data file.
        if (isWritingNewDataFile()) {
            indexData = getNewDataFile();
            CrystalAssert.assertTrue(indexData != null);
        }
        SpilledFieldCursor cursor = 
            new SpilledFieldCursor(this, indexDef, isWritingNewDataFile() ? indexData : getDataFile(), offset_base, getDataBaseOffset());
        long offset = 0;
        indexDef.syncPosition();

        int recordsSize = records.size();
        for (int i = 0; i < recordsSize; i++) {
            SpilledFieldCursor spill = (SpilledFieldCursor)records.get(i);
            spill.shareFile();
        }

        // While there still are entries in records, synchronize
        while (records.size() > 0) {
            // Re-sorted on every pass because advancing a section changes its current value.
            // Afterwards the smallest value is in section 0, and sections with the same value
            // follow it and are merged into one key.
            sortRecords();
            // Gets the first value from the first index section
            SpilledFieldCursor spill = (SpilledFieldCursor)records.get(0);
            CrystalValue min = spill.getValue();
            int lastHit = 0;
            int size = spill.getLength();

            // Adds all the same entries together for the same key
            recordsSize = records.size();
            for (int i = 1; i < recordsSize; i++) {
                spill = (SpilledFieldCursor)records.get(i);
                int hit = min.compareTo(spill.getValue(), comparator);
                if (hit == 0) {
                    lastHit = i;
                    size += spill.getLength();
                }
                else
                    break;
            }

            // Write the key and the total length of the matching entries
            cursor.addOffset(indexDef.getFileLength() - offset_base);
            {
                // The key's position, relative to offset_base, was recorded just before this. The
                // value is written using the field's size.
                indexDef.writeValue(valueType, min, field.getSize());
            }

            // Now find how many references are in each of the lists for
            // that value. Store that count in the index.
            indexDef.writeUnsignedShort(size);

            // The combined count just written is an unsigned short, so it must stay within 0 to
            // 65535. Each matching section then copies its references in turn.
            for (int i = 0; i <= lastHit; i++) {
                spill = (SpilledFieldCursor)records.get(i);
                spill.copyValues(indexDef, indexData);
            }

            // Every merged section is advanced and exhausted ones are removed. Walking backwards
            // keeps the indexes of sections not yet visited valid after a remove.
            for (int i = lastHit + 1; i > 0; i--) {
                spill = (SpilledFieldCursor)records.get(i-1);
                if (!spill.seek(-1)) {
                    records.remove(i-1);
                }
            }
        }

        // Synchronize is complete

        CrystalAssert.assertTrue(records.size() == 0);
        // The single merged cursor replaces all sections. The index size is the final position
        // minus offset_base.
        records.add(cursor);
        offset = indexDef.syncPosition();
        offset -= offset_base;
        setIndexSize(offset);
    }

    /**Returns the field */
    FieldDefinition getField() {
        return field;
    }

    /**Return the BurstingIndexManager */
    BurstingIndexManager getManager() {
        return manager;
    }

    /**Return if the index contains null-values */
    boolean hasNullValue() {
        return hasNull;
    }

    /**Return type of values in this index*/
    ValueType getValueType() {
        return valueType;
    }

    /**
     * Saves the index to the given archive.  FieldIndex#load will reverse the
     * write.
     *
     * @param archive        Archive to write to.
     * @param fieldManager   Field manager used to write the field.
     * @throws SaveLoadException           If an error occurs while saving the index batch
     *                            to the archive.
     * @throws ArchiveException            If an error occurs in the archive.
     */
    void save(ITslvOutputRecordArchive archive, IFieldManager fieldManager)
            throws SaveLoadException, ArchiveException {
        // Only a finished index can be saved. load reads the same order: field, flags, null flag,
        // section flag, then the section cursor, then the closing record.
        CrystalAssert.assertTrue(finished);
        
        // write the major,subclass and minor id
        archive.writeRecordInfo(112, 1793, 1);

        fieldManager.writeField(field, archive);
        archive.writeLength(indexFlags);
        archive.writeBoolean(hasNull);

        // Find the first spilled field, offset, etc. If there is none there
        // are no entries in the index field.
        CrystalAssert.assertTrue(records.size() <= 1);
        
        boolean hasRecords = (records.size() == 1);
        archive.writeBoolean(hasRecords);
        archive.endRecord();
        
        if (hasRecords) {
            SpilledFieldCursor firstSpillField = (SpilledFieldCursor)records.get(0);
            firstSpillField.save(archive);
        }
        
        archive.writeRecordInfo(113, 1793, 0);
        archive.endRecord();
    }

    /**
     * Loads the index metadata from the given archive.  This reverses
     * FieldIndex#save.
     *
     * @param archive        Archive to read from.
     * @param fieldManager   Field manager used to read the field.
     * @throws SaveLoadException           If an error occurs while loading the index batch
     *                            metadata from the archive.
     * @throws ArchiveException            If an error occurs in the archive.
     */
    void load(ITslvInputRecordArchive archive, IFieldManager fieldManager) throws SaveLoadException, ArchiveException, IOException {
        int expectedVersion = 46;
        archive.readRecordInfoAt(112, 1793, expectedVersion);
        setField(fieldManager.readField(archive));
        indexFlags = archive.readCount();
        hasNull = archive.readBoolean();
        
        int firstOffset = 0;
        
        final boolean hasSpills = archive.readBoolean();
        archive.endRecord();
        
        // Loading expects a fresh index. The section reads from the current data file, and the
        // index counts as finished even with no section.
        CrystalAssert.assertTrue(records.size() == 0);
        if (hasSpills) {
            SpilledFieldCursor cursor = new SpilledFieldCursor(this, getIndexFile(), getDataFile(), getIndexBaseOffset(), getDataBaseOffset());
            cursor.load(archive);
            records.add(cursor);
        }
        finished = true;
        
        archive.readRecordInfoAt(113, 1793, expectedVersion);
        archive.endRecord();
    }

    private void setField(FieldDefinition field) {
        this.field = field;
        valueType = field.getBaseValueType();
        // Pending order, section order and the merge all use this comparator: the report
        // definition's comparison method.
        comparator = manager.getReportDefinition().getComparator();
        CrystalAssert.assertTrue(comparator != null);
    }


    // This function uses binary search to find if a List has the Object needed.
    // If the Object is not found the location to insert is returned.  The function returns
    // true if it finds the Object, else it returns false with recordNo[0] set to the
    // insertion point
    private boolean findSlot(CrystalValue value, int[] recordNo) {
        final boolean returnValue;
        int compVal = -1;
        int min = 0;
        int max;
        int last;
        int size;

        // min here holds the list size and keeps the probe inside the list. last and max are the
        // search bounds, and size is the probe, starting at lastIndex.
        min = pendingEntries.size();
        last = hasNull?1:0;
        max = pendingEntries.size();
        
        size = lastIndex;
        if (max == 0) {
            recordNo[0] = 0;
            return false;
        }

        // A null value always maps to slot 0. It counts as found only if a null entry exists.
        if (value == null) {
            returnValue = (hasNull == true);
            recordNo[0] = 0;
            return returnValue;
        }

        // The null entry at slot 0 is never compared. With only that entry, the insert goes to
        // slot 1; otherwise the probe starts at slot 1 or beyond.
        if (hasNull) {
            if (max == 1) {
                recordNo[0] = 1;
                return false;
            }
            if (size == 0) {
                size++;
            }
        }

        PendingSpills entry = null;
        // Example: entries A, C, E, lastIndex 0, value D. The search probes A, E, then C, and
        // stops with slot 2, before E.
        while ((compVal != 0) && (last <= max) && (size < min)) {
            entry = (PendingSpills)pendingEntries.get(size);
            CrystalValue m_value = entry.getValue();
            compVal = value.compareTo(m_value, comparator);
            if (compVal != 0) {
                if (compVal < 0) {
                    max = size - 1;
                }
                else {
                    last = size + 1;
                }
                size = ((max - last) / 2) + (last);
            }

        }
        returnValue = (compVal == 0);
        recordNo[0] = size;
        return returnValue;
    }

    // Flush writes all the pending values to a field index section.
    private void flushPending() throws IOException {
        final LEBufferedRandomAccessFile indexData;
        final long offsetbase;

        if (finished || (pendingEntries.size() == 0)) {
            return;
        }
        indexData = getPendingFile();
        offsetbase = getPendingBaseOffset();
        long offset = 0;

        indexData.syncPosition();
        SpilledFieldCursor filedCursor = new SpilledFieldCursor(this, indexData, getDataFile(), offsetbase, getDataBaseOffset());

        // write all the entries
        int pendingEntriesSize = pendingEntries.size();
        for (int i = 0; i < pendingEntriesSize; i++) {
            PendingSpills entry = (PendingSpills)pendingEntries.get(i);
            offset = indexData.getFileLength();
            entry.writeTo(indexData);
            // Entries go out in pending order, so each section is sorted. Each start is recorded
            // relative to offsetbase.
            filedCursor.addOffset(offset - offsetbase);
        }

        pendingEntries.clear();
        // Adds the cursor to the records list
        records.add(filedCursor);
    }

    // This procedure attempts to sort the field value sections in value order so
    // that synchronize can perform a timely merge. It makes an effort but is
    // by no means order 1.
    private void sortRecords() throws IOException 
    {
        // Binary insertion into a new list, with each search starting at the previous insertion
        // point. An equal value lands right after its match, so equal sections stay adjacent, as
        // the grouping in flush requires.
        if (this.records.size() == 0) return;
        
        List records = this.records;
        this.records = new ArrayList();

        int newSize = this.records.size();
        int insertIndex = 0;
        int size;
        long recordSize = records.size();
        int oldRecs = 0;
        SpilledFieldCursor oldIndexOffset = null;
        SpilledFieldCursor newIndexOffset = null;
        for (int i = 0; i < recordSize; i++) 
        {
            oldIndexOffset = (SpilledFieldCursor)records.get(i);
            {
                int compVal = -1;
                newSize = this.records.size();
                int min = 0;
                int max = newSize;
    			CrystalValue value = oldIndexOffset.getValue();
                while (compVal != 0 && (min <= max) && (insertIndex < newSize)) {
                    newIndexOffset = (SpilledFieldCursor)this.records.get(insertIndex);
                    compVal = value.compareTo(newIndexOffset.getValue(), comparator);
                    if (compVal == 0) {
                        insertIndex++;
                    }
                    else {
                        if (compVal < 0) {
                            max = insertIndex - 1;
                        }
                        else {
                            min = insertIndex + 1;
                        }
                        insertIndex = ((max - min) / 2) + (min);
                    }
                } // end while
            } // end loop

            this.records.add(insertIndex, oldIndexOffset);
        }
        CrystalAssert.assertTrue(records.size() == this.records.size());
        records.clear();
    }
}
