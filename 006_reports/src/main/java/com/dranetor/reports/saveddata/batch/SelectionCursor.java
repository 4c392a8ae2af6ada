/*
 * Walks a run of record positions from a base offset, optionally through a remapping index array
 * and a RecordFilter, and saves or restores that state as archive record 94. advance moves the
 * position and skips entries the filter rejects, getCurrent maps the position through the indices,
 * and getCachedCount returns the length or a filter-derived count. write and readFrom handle the
 * same fields in the same order: offset, flags, position, length, count, optional indices, then
 * optional bits. The bits are read only when the archive version is above 0.
 */
package com.dranetor.reports.saveddata.batch;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.reportdefinition.ChangeContext;

class SelectionCursor
{
    private int offset = 0;
    private int flags = 0;
    /**
     * Starts at -1, before the first entry, so the first advance lands on 0.
     */
    private int position = -1;
    private int length = 0;
    /**
     * -1 means the count has not been worked out yet.
     */
    private int cachedCount = -1;
    private ChangeContext definition = null;
    private int[] indices = null;
    private com.dranetor.reports.common.BitArray bits = null;
    private com.dranetor.reports.saveddata.batch.RecordFilter filter = null;

    private SelectionCursor()
    {
    }

    SelectionCursor(int _offset, int _length, int _flags)
    {
        this.offset = _offset;
        this.length = _length;
        this.flags = _flags;
    }

    int getOffset() {
        return this.offset;
    }

    /**
     * Without indices the raw position is returned; with indices set, a position of -1 or of
     * length makes the array lookup throw.
     */
    int getCurrent()
    {
        return this.indices == null ? this.position : this.indices[this.position];
    }

    int getLength()
    {
        return this.length;
    }

    int getFlags()
    {
        return this.flags;
    }

    void reset()
    {
        this.position = -1;
        this.definition = null;
    }

    /**
     * With a filter, keeps incrementing until an entry matches or the position reaches length, so
     * a cursor with no match left ends where isAtEnd is true. Example: length 3 with a filter
     * matching only entry 2, from -1, tries 0, 1 and 2 and stops at 2.
     */
    void advance()
    {
        if (this.filter != null) {
            boolean isMatch = false;
            while (!isMatch && ++this.position < this.length)
                isMatch = this.filter.matches(this.offset, this.getCurrent());
        } else
            ++this.position;

        this.definition = null;
    }

    void setFilter(com.dranetor.reports.saveddata.batch.RecordFilter _filter)
    {
        this.filter = _filter;
        // Clears the cached count because it was derived from the previous filter.
        this.cachedCount = -1;
    }

    /**
     * With no filter the count is the length. With a filter the result of firstMatch(offset) is
     * used, but it is cached only when the filter is single-use; otherwise it is asked for again
     * on every call.
     */
    int getCachedCount()
    {
        if (this.cachedCount < 0)
            if (this.filter == null) {
                this.cachedCount = this.length;
            } else {
                int firstMatch = -1;
                firstMatch = this.filter.firstMatch(this.offset);
                if (!this.filter.isSingleUse()) {

                    return firstMatch;
                }
                this.cachedCount = firstMatch;
            }

        return this.cachedCount;
    }

    boolean isAtEnd()
    {
        // True once advance has moved past the last entry, and after a single advance when length
        // is 0.
        return this.position >= this.length;
    }

    /**
     * With andMore, copies the first length entries so that later changes to the caller's array do
     * not show; otherwise the caller's array is shared. A null array drops any remapping.
     */
    void setIndices(int[] _indices, boolean andMore)
    {
        this.indices = null;

        if (_indices == null) {
            return;
        }
        if (andMore)
        {
            this.indices = new int[this.length];
            for (int i = 0; i < this.length; i++) {
                this.indices[i] = _indices[i];
            }
        } else
        {
            this.indices = _indices;
        }

        this.definition = null;
    }

    void write(ITslvOutputRecordArchive writer) throws ReportException {
        int i = 0;
        // Record type 94 with 2048, the same pair that readFrom loads.
        writer.startRecord(94, 2048, 4);
        writer.storeInt32(this.offset);
        writer.storeInt16s(this.flags);
        writer.storeInt32(this.position);
        writer.storeInt32(this.length);
        writer.storeInt32(this.cachedCount);
        boolean isNotNull = this.indices != null;
        writer.storeBoolean(isNotNull);

        if (isNotNull) {
            for (i = 0; i < this.length; i++) {
                writer.storeInt32(this.indices[i]);
            }
        }

        boolean isBits = this.bits != null;
        writer.storeBoolean(isBits);

        // Writes four bytes for each whole group of 32 bits. Example: 64 bits give 8 bytes.
        if (isBits) {
            // Packs the bits into bytes, lowest bit first.
            for (i = 0; i < this.bits.size() / 32; i++) {
                for (int j = 0; j < 4; j++) {
                    int nextByte = 0;
                    for (int k = 0; k < 8; k++) {
                        boolean nextBit = this.bits.get(i * 32 + j * 8 + k);
                        // k is below 8, so k % 8 equals k, and bit k of each run of eight becomes
                        // bit k of the byte.
                        nextByte |= (nextBit ? 1 : 0) << k % 8;
                    }

                    writer.storeInt8u(nextByte);
                }
            }
        }

        writer.endRecord();
    }

    static com.dranetor.reports.saveddata.batch.SelectionCursor load(ITslvInputRecordArchive reader) throws ReportException, ArchiveException {
        com.dranetor.reports.saveddata.batch.SelectionCursor result = new com.dranetor.reports.saveddata.batch.SelectionCursor();
        result.readFrom(reader);
        return result;
    }

    /**
     * Loads the fields in the order that write stores them; flags is read as a signed 16-bit
     * value.
     */
    void readFrom(ITslvInputRecordArchive reader) throws ReportException, ArchiveException {
        reader.loadRecord(94, 2048, 47);
        this.offset = reader.loadInt32();
        this.flags = reader.loadInt16s();
        this.position = reader.loadInt32();
        this.length = reader.loadInt32();
        this.cachedCount = reader.loadInt32();

        int i;
        if (reader.loadBoolean()) {
            // A negative length gives no indices. The array starts at no more than 1024 entries
            // and grows through ensureCapacity only as values are actually read, so a large length
            // from the archive is not allocated up front. It is then sized to exactly length.
            int indexCount = Math.max(this.length, 0);
            int[] loadIndices = new int[Math.min(indexCount, 1024)];
            int nextIndex = 0;
            for (i = 0; i < this.length; i++) {
                loadIndices = ensureCapacity(loadIndices, i + 1);
                loadIndices[i] = reader.loadInt32();
            }
            if (loadIndices.length != indexCount) {
                loadIndices = java.util.Arrays.copyOf(loadIndices, indexCount);
            }
            // Passes false, so the newly built array is used directly rather than copied again.
            this.setIndices(loadIndices, false);
        }

        int version = reader.getVersion();

        // Archives at version 0 have no bits section.
        if (version > 0 && reader.loadBoolean()) {
            // Sized as length/32 + 1 words, while the loop reads (length+7)/8 bytes. Example:
            // length 40 gives 2 words and 5 bytes, and the fifth byte goes into the low byte of
            // word 1.
            int bitWords = Math.max(this.length / 32 + 1, 0);
            int[] loadBits = new int[Math.min(bitWords, 1024)];
            // Four bytes per int, lowest byte first.
            for (i = 0; i < (this.length + 7) / 8; i++) {
                int nextByte = reader.loadInt8u();
                loadBits = ensureCapacity(loadBits, i / 4 + 1);
                switch (i % 4) {
                    case 0:
                        loadBits[i / 4] |= nextByte & 0xff;
                        break;
                    case 1:
                        loadBits[i / 4] |= (nextByte & 0xff) << 8;
                        break;
                    case 2:
                        loadBits[i / 4] |= (nextByte & 0xff) << 16;
                        break;
                    case 3:
                        loadBits[i / 4] |= (nextByte & 0xff) << 24;
                }
            }
            if (loadBits.length != bitWords) {
                loadBits = java.util.Arrays.copyOf(loadBits, bitWords);
            }
            this.bits = new com.dranetor.reports.common.BitArray(loadBits);
        }

        // Skips whatever the record holds beyond the fields read here, so the next record is read
        // from its own start.
        reader.skipRestOfRecord();
    }

    int getIndex(int selectionIndex) {
        return this.indices == null ? selectionIndex : this.indices[selectionIndex];
    }

    /**
     * Grows by at least doubling, so filling an array one value at a time copies it only a
     * logarithmic number of times.
     */
    private static int[] ensureCapacity(int[] array, int required) {
        if (required <= array.length) {
            return array;
        }
        return java.util.Arrays.copyOf(array, Math.max(required, array.length * 2));
    }

    boolean hasIndices() {
        return this.indices != null;
    }
}
