/*
 * Keeps the summary values of one subtotal level as rows, one row of summaries per group, and each
 * row is named by an int key that an ISummaryLookup carries through getLevel and setLevel. A new
 * row starts as the unset or sentinel key and costs nothing until storeSummary receives a summary
 * that differs from what that key implies. At that point fillSummaries copies the row into
 * MemorySummaries blocks and the key becomes an in-memory index. Spilling appends the row to a
 * file as a header of two bits per summary followed by the encoded values, and the key becomes the
 * record's offset from fileOffset; from then on the row can be read or copied but not updated. The
 * scratch buffer, the cached flags, valueSlot and the file position are shared by every spill,
 * read and copy method, so each of them seeks before it reads.
 */
package com.jalrolor.reports.totaller.summaries;

import com.jalrolor.reports.common.BitVector;
import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.SortedCollection;
import com.jalrolor.reports.common.filemanagement.BufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEDataInputStream;
import com.jalrolor.reports.common.filemanagement.LERawData;
import com.jalrolor.reports.common.filemanagement.TemporaryFile;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.jalrolor.reports.reportdefinition.SortField;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.jalrolor.reports.reportdefinition.SummaryOperation;
import com.jalrolor.reports.reportdefinition.Utils;
import com.jalrolor.reports.totaller.IStoreSummaryValue;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.TotallerResources;
import com.jalrolor.reports.totaller.totallerinfo.GroupSubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.SubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.TotallerInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Most package methods read a lookup's key, compute a possibly different key and write it back, so
 * a single call can move a row from unset to in-memory to spilled; callers must keep the lookup
 * rather than a copy of its key.
 */
class SummaryStore
{
    /**
     * A key is -1 for a row of empty summaries, Integer.MAX_VALUE for a row of zero summaries,
     * has bit 31 set for a row held in memory and is otherwise an offset into the spill file.
     */
    static class SummaryKeys
    {

        /**
         * Integer.MAX_VALUE has bit 31 clear and -1 has it set, so isInMemory and isSpilled must
         * rule out both special keys before they test the bit.
         */
        private static final int SENTINEL = 0x7fffffff;
        private static final int UNSET = -1;
        /**
         * Bit 31 is the int sign bit, so an in-memory key is negative and a spilled key is a
         * non-negative offset, with the first record at offset 0.
         */
        private static final int SPILL_BIT = 31;

        public static final boolean isUnset(int key)
        {
            return key == UNSET;
        }

        static final boolean isSentinel(int key)
        {
            return key == SENTINEL;
        }

        static final boolean isInMemory(int key)
        {
            return !isSentinel(key) && !isUnset(key) && BitVector.isBitSet(key, SPILL_BIT);
        }

        static final boolean isSpilled(int key)
        {
            return !isSentinel(key) && !isUnset(key) && BitVector.isBitClear(key, SPILL_BIT);
        }

        static final int getUnsetKey()
        {
            return UNSET;
        }

        static final int getSentinelKey()
        {
            return SENTINEL;
        }

        /**
         * Builds an in-memory key from a memory index by setting bit 31, and getMemoryIndex undoes
         * it. MemorySummaries.putSummary returns its keys through this method, so memory index 5
         * becomes a negative key whose low bits still read 5.
         */
        static final int stripSpillBit(int key)
        {
            return BitVector.setBit(key, SPILL_BIT);
        }

        /**
         * Clears bit 31, which gives the same result as getMemoryIndex without its assertion.
         */
        static final int withSpillBit(int key)
        {
            return BitVector.clearBit(key, SPILL_BIT);
        }

        /**
         * The recovered index is the slot of the row's first summary in MemorySummaries, counted
         * across all blocks.
         */
        static final int getMemoryIndex(int key)
        {
            CrystalAssert.ASSERT(isInMemory(key));
            return BitVector.clearBit(key, SPILL_BIT);
        }
    }

    /**
     * Two bits per summary in front of each spilled record: null, zero, compact form or full form.
     */
    private class SummaryFlags
    {

        /**
         * Number of summaries in the subtotal; it fixes the header length of every record in the
         * file.
         */
        private final int fieldCount;
        /**
         * Header of one record. writeFlag and writeRecord rebuild it before each write, and
         * loadFlags fills it before each read. A fresh array has every pair clear, which is the
         * full-width pattern.
         */
        private byte bits[];
        /**
         * Absolute file position of the header now held in bits, or -1 when bits match no record
         * on file. beginRecord sets it to -1 because the next write overwrites bits.
         */
        private long cachedOffset;

        SummaryFlags(int fieldCount)
        {
            cachedOffset = -1L;
            this.fieldCount = fieldCount;
            bits = new byte[byteLength()];
        }

        /**
         * Takes a key relative to fileOffset. When that record's header is already cached it
         * returns without moving the file position, so callers always seek to the values
         * themselves afterwards.
         */
        void loadFlags(int offset) throws IOException
        {
            if (offset + fileOffset == cachedOffset)
            {
                return;
            } else
            {
                file.seek(offset + fileOffset);
                file.readFully(bits, 0, byteLength());
                cachedOffset = offset + fileOffset;
                return;
            }
        }

        void reset()
        {
            bits = new byte[byteLength()];
            cachedOffset = -1L;
        }

        int byteLength()
        {
            // Rounds two bits per summary up to whole bytes. 5 summaries need 10 bits, and (7 +
            // 10) / 8 gives 2 bytes; 4 summaries need exactly 1 byte; a subtotal with no summaries
            // needs none.
            return (7 + fieldCount * 2) / 8;
        }

        byte[] getBits()
        {
            return bits;
        }

        boolean isNullAt(int indexInFile)
        {
            CrystalAssert.ASSERT(indexInFile < fieldCount);
            // Each pair decodes as follows: first bit set and second clear is null, first clear
            // and second set is zero, both set is the compact form that isLongAt reports, and both
            // clear is full width. Null and zero values carry no value bytes in the record.
            return BitVector.isArrayBitSet(bits, indexInFile * 2) && BitVector.isArrayBitClear(bits, indexInFile * 2 + 1);
        }

        void markNull(int indexInFile)
        {
            CrystalAssert.ASSERT(indexInFile < fieldCount);
            BitVector.setArrayBit(bits, indexInFile * 2);
            BitVector.clearArrayBit(bits, indexInFile * 2 + 1);
        }

        boolean isZeroAt(int indexInFile)
        {
            CrystalAssert.ASSERT(indexInFile < fieldCount);
            return BitVector.isArrayBitClear(bits, indexInFile * 2) && BitVector.isArrayBitSet(bits, indexInFile * 2 + 1);
        }

        void markZero(int indexInFile)
        {
            CrystalAssert.ASSERT(indexInFile < fieldCount);
            BitVector.clearArrayBit(bits, indexInFile * 2);
            BitVector.setArrayBit(bits, indexInFile * 2 + 1);
        }

        boolean isLongAt(int indexInFile)
        {
            CrystalAssert.ASSERT(indexInFile < fieldCount);
            return BitVector.isArrayBitSet(bits, indexInFile * 2) && BitVector.isArrayBitSet(bits, indexInFile * 2 + 1);
        }

        /**
         * Sets both bits, the pattern isLongAt reports. writeFlag uses it when fitsType says the
         * value fits the compact form.
         */
        void clearAt(int indexInFile)
        {
            CrystalAssert.ASSERT(indexInFile < fieldCount);
            BitVector.setArrayBit(bits, indexInFile * 2);
            BitVector.setArrayBit(bits, indexInFile * 2 + 1);
        }

        /**
         * Clears both bits, so the value is written and read at its full width.
         */
        void setAt(int indexInFile)
        {
            CrystalAssert.ASSERT(indexInFile < fieldCount);
            BitVector.clearArrayBit(bits, indexInFile * 2);
            BitVector.clearArrayBit(bits, indexInFile * 2 + 1);
        }
    }

    /**
     * Holds rows of Summary objects as runs of summaryCount consecutive slots inside lists of
     * fixed size, so a row's key only needs the index of its first slot.
     */
    private class MemorySummaries {
        private List blocks;
        /**
         * The subtotal's limit rounded down to a multiple of summaryCount, so a row never
         * straddles two blocks. A limit of 100 with 3 summaries gives 99 slots, or 33 rows per
         * block. With no summaries the size is 0.
         */
        private final int blockSize;

        MemorySummaries(SubtotalInfo subtotalInfo) {
            this.blocks = new ArrayList();
            int max = subtotalInfo.getLimit();
            int summaryCount = subtotalInfo.getSummaryCount();
            this.blockSize = summaryCount == 0 ? 0 : max / summaryCount * summaryCount;
        }

        /**
         * Returns null for any key that is not in memory. With blockSize 99 and memory index 105,
         * the row lies in block 1 starting at slot 6, so summary 2 sits at slot 8.
         */
        Summary getSummaryAt(int handle, int indexInBlock) {
            Summary summary = null;
            if (SummaryStore.SummaryKeys.isInMemory(handle)) {
                int memoryIndex = SummaryStore.SummaryKeys.getMemoryIndex(handle);
                int blockIndex = memoryIndex / this.blockSize;
                int indexOfBlock = memoryIndex % this.blockSize;
                List summaries = (List) this.blocks.get(blockIndex);
                summary = (Summary) summaries.get(indexOfBlock + indexInBlock);
            }

            return summary;
        }

        /**
         * For an in-memory key it overwrites one slot and returns the same key. For any other key
         * the passed key is ignored: it appends a row of nulls to the last block, or to a new
         * block when that one is full, stores the summary and returns the new row's key.
         */
        int putSummary(int handle, int indexInBlock, Summary summary) {
            int indexOfBlock;
            int index;
            int i;
            ArrayList newBlock;
            if (SummaryStore.SummaryKeys.isInMemory(handle)) {
                index = SummaryStore.SummaryKeys.getMemoryIndex(handle);
                indexOfBlock = index / this.blockSize;
                i = index % this.blockSize;
                newBlock = (ArrayList) this.blocks.get(indexOfBlock);
                newBlock.set(i + indexInBlock, summary);
            } else {
                indexOfBlock = 0;
                index = 0;
                if (this.blocks.isEmpty()) {
                    newBlock = new ArrayList(this.blockSize);
                    this.blocks.add(newBlock);
                } else {
                    newBlock = (ArrayList) this.blocks.get(this.blocks.size() - 1);
                    index = newBlock.size();
                    // Because blockSize is a multiple of summaryCount, a full block holds exactly
                    // blockSize slots and the next row begins a new list.
                    if (index == this.blockSize) {
                        newBlock = new ArrayList(this.blockSize);
                        this.blocks.add(newBlock);
                        index = 0;
                    }

                    indexOfBlock = this.blocks.size() - 1;
                }

                int summaryCount = SummaryStore.this.subtotalInfo.getSummaryCount();

                for (i = 0; i < summaryCount; ++i) {
                    newBlock.add((Object) null);
                }

                // Only this one slot is filled here. fillSummaries fills every slot of a row,
                // starting at slot 0 with the call that creates it.
                newBlock.set(index + indexInBlock, summary);
                // The index counts slots across all blocks. With blockSize 99 and 3 summaries, the
                // second row of block 1 gets 99 + 3 = 102.
                handle = indexOfBlock * this.blockSize + index;
            }

            return SummaryStore.SummaryKeys.stripSpillBit(handle);
        }

        /**
         * Writes the row at the current file position, which beginRecord leaves at the end of the
         * file. All header bits are computed first, because the header comes before the values;
         * then the header is written, then each value. Both passes stop at the first summary whose
         * info is finished.
         */
        void flushRow(int handle) throws IOException, TotallerException {
            // A row that is not in memory has nothing here to flush. spillRecord writes unset and
            // sentinel rows through writeRecord instead.
            if (!SummaryStore.SummaryKeys.isInMemory(handle)) {
                CrystalAssert.ASSERT(false);
            } else {
                int summaryCount = SummaryStore.this.subtotalInfo.getSummaryCount();
                int indexInBlock = 0;

                while (indexInBlock < summaryCount && !SummaryStore.this.subtotalInfo.getSummary(indexInBlock).isFinished()) {
                    Summary summary = this.getSummaryAt(handle, indexInBlock);
                    this.writeFlag(indexInBlock, summary.getValue());
                    ++indexInBlock;
                }

                int flagsLength = SummaryStore.this.flags.byteLength();
                SummaryStore.this.file.write(SummaryStore.this.flags.getBits(), 0, flagsLength);
                indexInBlock = 0;

                while (indexInBlock < summaryCount && !SummaryStore.this.subtotalInfo.getSummary(indexInBlock).isFinished()) {
                    this.writeValue(indexInBlock, this.getSummaryAt(handle, indexInBlock).getValue());
                    ++indexInBlock;
                }

            }
        }

        /**
         * Zero is detected by identity with the shared NumberValue.zero and CurrencyValue.zero
         * instances, so only those get the zero flag. A zero held in any other instance goes
         * through fitsType and is written out like any other value.
         */
        private void writeFlag(int indexInBlock, CrystalValue value) {
            SummaryInfo summaryInfo = SummaryStore.this.subtotalInfo.getSummary(indexInBlock);
            if (value == null) {
                SummaryStore.this.flags.markNull(indexInBlock);
            } else if (value != NumberValue.zero && value != CurrencyValue.zero) {
                if (SummaryStore.fitsType(summaryInfo.getSummaryField().getValueType(), value)) {
                    SummaryStore.this.flags.clearAt(indexInBlock);
                } else {
                    SummaryStore.this.flags.setAt(indexInBlock);
                }
            } else {
                SummaryStore.this.flags.markZero(indexInBlock);
            }

        }

        /**
         * Null and the shared zero instances get no bytes, because their flag alone restores them
         * on read. Every other value is written in the compact or full form its flag selects.
         */
        private void writeValue(int indexInBlock, CrystalValue value) throws IOException {
            SummaryInfo summaryInfo = SummaryStore.this.subtotalInfo.getSummary(indexInBlock);
            if (value != null && value != NumberValue.zero && value != CurrencyValue.zero) {
                SummaryFieldDefinitionBase summaryField = summaryInfo.getSummaryField();
                ValueType valueType = summaryField.getValueType();
                boolean isLong = SummaryStore.this.flags.isLongAt(indexInBlock);
                // A Java assert, checked only when assertions are enabled: the flag set by
                // writeFlag must agree with fitsType.
                assert isLong == SummaryStore.fitsType(valueType, value);

                int fieldLength = summaryField.getSize();
                int bufferLength = fieldLength;
                // For value type 11, which readValue decodes as a StringValue, the scratch buffer
                // is grown to two bytes per character plus two, so a 10-character string needs 22
                // bytes. The 4096-byte default covers up to 2047 characters.
                if (valueType.value() == 11) {
                    bufferLength = (((StringValue) value).getLength() + 1) * 2;
                    if (bufferLength > SummaryStore.this.buffer.length) {
                        SummaryStore.this.allocateBuffer(bufferLength);
                    }
                }

                // fieldLength stays the declared field size, and isLong tells the writer to use
                // the compact form.
                LEBufferedRandomAccessFile.writeValue(valueType, value, SummaryStore.this.file, SummaryStore.this.buffer, 0, fieldLength, isLong);
            }

        }

        /**
         * Uses the same record layout as flushRow, but takes its values from a map keyed by
         * summary field, as getValueMap builds one. A field missing from the map is written as
         * null. Unlike flushRow, it writes flags and values for every summary, finished or not.
         */
        private void writeValues(Map<SummaryFieldDefinitionBase, CrystalValue> map) throws IOException {
            int summaryCount = SummaryStore.this.subtotalInfo.getSummaryCount();

            int indexInBlock;
            for (indexInBlock = 0; indexInBlock < summaryCount; ++indexInBlock) {
                this.writeFlag(indexInBlock, map.get(SummaryStore.this.subtotalInfo.getSummary(indexInBlock).getSummaryField()));
            }

            int flagsLength = SummaryStore.this.flags.byteLength();
            byte[] flagsBits = SummaryStore.this.flags.getBits();
            SummaryStore.this.file.write(flagsBits, 0, flagsLength);

            for (indexInBlock = 0; indexInBlock < summaryCount; ++indexInBlock) {
                this.writeValue(indexInBlock, map.get(SummaryStore.this.subtotalInfo.getSummary(indexInBlock).getSummaryField()));
            }

        }
    }

    /**
     * Result of the last readValue call: the decoded value and the number of bytes it took in the
     * file, which writeTo uses to advance its buffer offset. The one instance is reused, so each
     * read overwrites it.
     */
    private class ValueSlot {
        CrystalValue value = null;
        int length = 0;

        ValueSlot() {
        }

        ValueSlot(CrystalValue value, int length) {
            this.value = value;
            this.length = length;
        }
    }



    /**
     * Gives the count, order, types and options of the summaries. A summary's index here is both
     * its slot within a row and its flag pair within a header.
     */
    private SubtotalInfo subtotalInfo = null;
    private MemorySummaries memorySummaries = null;
    /**
     * One header shared by every spill and read, so only one record's flags are valid at a time.
     */
    private final SummaryFlags flags;
    /**
     * Default scratch size. allocateBuffer(0) and the checks that shrink the buffer back after
     * long strings use the same 4096.
     */
    private static final int BUFFER_SIZE = 4096;
    /**
     * Created only by ensureTempFile when no file was supplied, and deleted by releaseTempFile. A
     * file supplied through setFile is never closed here.
     */
    private TemporaryFile tempFile = null;
    /**
     * Records are appended here. It is either tempFile's stream or a file supplied through setFile
     * or relocateTo.
     */
    private BufferedRandomAccessFile file = null;
    /**
     * Absolute position of this store's first record, -1 until beginRecord or readFrom sets it.
     * Spilled keys are relative to it, so moving the whole region only needs a new fileOffset.
     */
    private int fileOffset = -1;
    /**
     * Bytes from fileOffset to the end of the file after the last spill; this is the region
     * readFrom and relocateTo copy. It is measured to the file's end, so it covers anything
     * written to the file after fileOffset.
     */
    private int spilledLength = 0;
    private SummaryStore.ValueSlot valueSlot = new SummaryStore.ValueSlot();
    /**
     * Scratch space for encoding and decoding values. allocateBuffer replaces the array without
     * keeping its contents.
     */
    private byte[] buffer = null;
    /**
     * Same value as the unset key.
     */
    public static final int NONE = -1;

    SummaryStore(SubtotalInfo subtotalInfo) {
        this.subtotalInfo = subtotalInfo;
        this.memorySummaries = new MemorySummaries(subtotalInfo);
        this.flags = new SummaryFlags(subtotalInfo.getSummaryCount());
        // The buffer starts at its default size, and no file is opened until the first spill.
        this.allocateBuffer(0);
    }

    /**
     * Drops every in-memory row and the cached header. The file, fileOffset and spilledLength are
     * kept, so spilled keys stay readable, while in-memory keys still held by lookups no longer
     * refer to any row.
     */
    void reset() {
        this.memorySummaries.blocks.clear();
        this.flags.reset();
        this.allocateBuffer(0);
    }

    /**
     * Marks the lookup's row as all-empty without allocating anything.
     */
    void storeUnset(ISummaryLookup lookup) {
        lookup.setLevel(SummaryStore.SummaryKeys.getUnsetKey());
    }

    /**
     * Only the simple summaries are fed from the current field values, and the key may change from
     * unset or sentinel to a new in-memory row.
     */
    void updateFromFields(ISummaryLookup s, IFetchFieldValues fieldValueFetcher, boolean isEvenPage) throws TotallerException {
        if (this.subtotalInfo.hasSimpleSummaries()) {
            int key = s.getLevel();
            key = this.updateSummaries(key, fieldValueFetcher, isEvenPage);
            s.setLevel(key);
        }
    }

    /**
     * Merges every summary of the source row into the destination row. The source is only read; it
     * may be unset or sentinel but not spilled, because getSummary rejects spilled keys.
     */
    void accumulate(ISummaryLookup sDest, ISummaryLookup sSrc) throws TotallerException {
        int destKey = sDest.getLevel();
        int srcKey = sSrc.getLevel();
        destKey = this.combineAll(destKey, srcKey);
        sDest.setLevel(destKey);
    }

    /**
     * Like accumulate, but only for the summary positions in indexes, a list of Integer.
     */
    void accumulateSubtotals(ISummaryLookup sDest, ISummaryLookup sSrc, List indexes) throws TotallerException {
        int destKey = sDest.getLevel();
        int srcKey = sSrc.getLevel();
        destKey = this.combineList(destKey, srcKey, indexes);
        sDest.setLevel(destKey);
    }

    /**
     * Calls reset on each summary and stores only those for which reset returned a different
     * object. An unset or sentinel row can become an in-memory row here if a reset summary differs
     * from its placeholder.
     */
    public void resetValues(ISummaryLookup s) throws TotallerException {
        int originalKey = s.getLevel();
        if (SummaryStore.SummaryKeys.isSpilled(originalKey)) {
            throw new TotallerException(TotallerResources.getFactory(), "Cannot reset value of spilled summary");
        } else {
            int curKey = originalKey;
            int summaryCount = this.subtotalInfo.getSummaryCount();

            for (int i = 0; i < summaryCount; ++i) {
                this.subtotalInfo.getSummary(i);
                Summary originalSummary = this.getSummary(originalKey, i);
                Summary newSummary = originalSummary;
                if (originalSummary != null) {
                    newSummary = originalSummary.reset();
                }

                if (newSummary != originalSummary) {
                    curKey = this.storeSummary(newSummary, i, curKey);
                }
            }

            s.setLevel(curKey);
        }
    }

    /**
     * Merges selected summaries from a row of another store. indexes are positions in this store,
     * and each destination summary's sort level gives the matching position in the other store.
     */
    void combineWith(ISummaryLookup s, ISummaryLookup sSrc, SummaryStore compatible, List indexes) throws TotallerException {
        int destKey = s.getLevel();
        int srcKey = sSrc.getLevel();
        destKey = this.combineOther(destKey, compatible, srcKey, indexes);
        s.setLevel(destKey);
    }

    /**
     * Stores value / total * 100 as a ConstantSummary. For example, 25 out of 200 gives 12.5. A
     * null on either side, or a zero total, stores an empty summary instead.
     */
    void computePercentOfTotal(int indexInBlock, ISummaryLookup s, ISummaryLookup sSrc, SummaryStore srcStore) throws TotallerException {
        int destKey = s.getLevel();
        int srcKey = sSrc.getLevel();
        int curKey = destKey;
        SummaryInfo summaryInfo = this.subtotalInfo.getSummary(indexInBlock);
        SummaryFieldDefinition field = summaryInfo.getSummaryField();
        CrystalValue value = this.getValue(s, field);
        // The total is taken from the source lookup's subtotal at the index given by this
        // summary's group level.
        int srcFieldIndex = summaryInfo.getGroupLevel();
        SummaryInfo srcInfo = sSrc.getSubtotalInfo().getSummary(srcFieldIndex);
        field = srcInfo.getSummaryField();
        CrystalValue srcValue = srcStore.getValue(sSrc, field);
        Summary result;
        // Both values come through getValue. When default values are in use, a missing value
        // arrives as a typed zero and gives 0 percent, and a missing total arrives as zero and
        // still ends in an empty summary.
        if (value != null && srcValue != null) {
            CrystalAssert.ASSERT(value instanceof NumericValue);
            CrystalAssert.ASSERT(value.getClass() == srcValue.getClass());
            double numerator = ((NumericValue) value).getDouble();
            double denominator = ((NumericValue) srcValue).getDouble();
            if (denominator == 0.0D) {
                result = NullSummary.NULL_SUMMARY;
            } else {
                // The result keeps the currency type when the value is a CurrencyValue.
                result = new ConstantSummary(summaryInfo, numerator / denominator * 100.0D, value instanceof CurrencyValue);
            }

        } else {
            result = NullSummary.NULL_SUMMARY;
        }

        curKey = this.storeSummary(result, indexInBlock, curKey);
        s.setLevel(curKey);
    }

    /**
     * The caller carries percentBase from one call to the next. When currentLevel equals the
     * field's percent base index, this row's value becomes the base and is returned. With base
     * index 1, level 1 holding 400 gives 100 percent and base 400; level 2 holding 100 then gives
     * 25 percent. Lower levels always get 100, and a zero base gives 0.
     */
    double computeRunningPercent(ISummaryLookup s, int currentLevel, int indexInBlock, double percentBase) throws TotallerException {
        int originalKey = s.getLevel();
        SummaryInfo summaryInfo = this.subtotalInfo.getSummary(indexInBlock);
        SummaryFieldDefinition field = summaryInfo.getSummaryField();
        int baseFieldIndex = field.getPercentBase();
        CrystalValue value = this.getValue(s, field);
        Object newSummary = null;
        // A null value stores an empty summary and returns the base unchanged.
        if (value == null) {
            newSummary = NullSummary.NULL_SUMMARY;
        } else {
            double percentage = 0.0D;
            double currentValue = 0.0D;
            CrystalAssert.ASSERT(value instanceof NumericValue);
            currentValue = ((NumericValue) value).getDouble();
            if (currentLevel == baseFieldIndex) {
                percentBase = currentValue;
            }

            // Only value types 6 and 7, which readValue decodes as NumberValue and CurrencyValue,
            // produce a percentage.
            if (field.getValueType().value() == 6 || field.getValueType().value() == 7) {
                double denominator = 0.0D;
                if (currentLevel < baseFieldIndex) {
                    percentage = 100.0D;
                } else if (percentBase == 0.0D) {
                    percentage = 0.0D;
                } else {
                    percentage = currentValue / percentBase * 100.0D;
                }

                newSummary = new ConstantSummary(summaryInfo, percentage, value instanceof CurrencyValue);
            } else {
                CrystalAssert.ASSERT(false);
            }
        }

        int curKey = this.storeSummary((Summary) newSummary, indexInBlock, originalKey);
        s.setLevel(curKey);
        return percentBase;
    }

    /**
     * Finishes each summary of an in-memory row; unset and sentinel rows hold nothing to finish.
     * When the subtotal spills on finish, the row is then written out and the lookup gets a
     * spilled key.
     */
    void finish(ISummaryLookup s) throws TotallerException {
        int handle = s.getLevel();
        if (SummaryStore.SummaryKeys.isInMemory(handle)) {
            int summaryCount = this.subtotalInfo.getSummaryCount();

            for (int i = 0; i < summaryCount; ++i) {
                this.memorySummaries.getSummaryAt(handle, i).finish();
            }
        }

        if (this.subtotalInfo.spillsWhenFinished()) {
            this.spill(s);
        }

    }

    /**
     * Writes the row into explicitFile. When that is this store's own file, the row is spilled
     * normally and the lookup gets a spilled key; this also happens when both are null, which
     * creates the temporary file. Otherwise the lookup keeps its key.
     */
    void spillTo(ISummaryLookup s, BufferedRandomAccessFile explicitFile) throws TotallerException {
        if (explicitFile == this.file) {
            this.spill(s);
        } else {
            int originalKey = s.getLevel();
            // An already spilled record is copied as-is by writeTo, and a null explicitFile copies
            // nothing.
            if (SummaryStore.SummaryKeys.isSpilled(originalKey)) {
                if (explicitFile != null && explicitFile != this.file) {
                    try {
                        this.writeTo(originalKey, explicitFile);
                    } catch (IOException e) {
                        throw new TotallerException(TotallerResources.getFactory(), "FailedToWriteSummariesFromOldFile", e);
                    }
                }

            } else {
                // An unspilled row is written by swapping explicitFile in as this.file for one
                // spillRecord call. The finally block restores file, fileOffset and spilledLength,
                // even on failure, so this store's own region and keys are unaffected. The key of
                // the new record is discarded.
                BufferedRandomAccessFile oldFile = this.file;
                int oldFileOffset = this.fileOffset;
                int oldSpilledLength = this.spilledLength;
                this.file = explicitFile;

                try {
                    this.spillRecord(originalKey);
                } catch (IOException e) {
                    throw new TotallerException(TotallerResources.getFactory(), "FailedToSpillSummaries", e);
                } finally {
                    this.file = oldFile;
                    this.fileOffset = oldFileOffset;
                    this.spilledLength = oldSpilledLength;
                }

            }
        }
    }

    /**
     * Rows already spilled are left alone. Any other row, including an unset or sentinel one, is
     * appended, and the lookup's key becomes the record's offset.
     */
    void spill(ISummaryLookup s) throws TotallerException {
        int handle = s.getLevel();
        if (!SummaryStore.SummaryKeys.isSpilled(handle)) {
            try {
                int newKey = this.spillRecord(handle);
                s.setLevel(newKey);
            } catch (IOException e) {
                throw new TotallerException(TotallerResources.getFactory(), "FailedToSpillSummaries", e);
            }
        }

    }

    /**
     * For a spilled row it loads the header, seeks past it and reads the values in order; finished
     * summaries are skipped without calling valueStorage. Unlike getValueMap and getValue, nulls
     * are passed on without default-value substitution. valueStorage may be null, in which case
     * values are read and dropped.
     */
    void readValues(ISummaryLookup s, IStoreSummaryValue valueStorage) throws TotallerException {
        int handle = s.getLevel();
        int summaryCount = this.subtotalInfo.getSummaryCount();
        int i;
        Summary summary;
        CrystalValue value;
        if (SummaryStore.SummaryKeys.isSpilled(handle)) {
            try {
                this.flags.loadFlags(handle);
                this.file.seek(this.fileOffset + handle + this.flags.byteLength());

                for (i = 0; i < summaryCount; ++i) {
                    SummaryInfo summaryInfo = this.subtotalInfo.getSummary(i);
                    if (!summaryInfo.isFinished()) {
                        this.readValue(i, 0);
                        value = this.valueSlot.value;
                        if (valueStorage != null) {
                            valueStorage.storeValue(summaryInfo.getSummaryField(), value);
                        }
                    }
                }

                // A long string may have grown the buffer in readValue, so the buffer goes back to
                // its default size.
                if (this.buffer.length > 4096) {
                    this.allocateBuffer(0);
                }

            } catch (IOException e) {
                throw new TotallerException(TotallerResources.getFactory(), "FailedToReadSummaries", e);
            }
        } else {
            // An unset or sentinel row yields the values of fresh empty or no-op summaries from
            // getSummary.
            for (i = 0; i < summaryCount; ++i) {
                value = null;
                SummaryInfo summaryInfo0 = this.subtotalInfo.getSummary(i);
                summary = this.getSummary(handle, i);
                if (summary != null) {
                    value = summary.getValue();
                }

                if (valueStorage != null) {
                    valueStorage.storeValue(summaryInfo0.getSummaryField(), value);
                }
            }

        }
    }

    /**
     * Builds a map keyed by field object identity rather than by equals. Nulls become the typed
     * zero when the totaller uses default values. For a spilled row, finished summaries are left
     * out of the map; for an in-memory row, every summary gets an entry.
     */
    Map<SummaryFieldDefinitionBase, CrystalValue> getValueMap(ISummaryLookup s) throws TotallerException {
        int handle = s.getLevel();
        Map valueMap = new IdentityHashMap();
        int summaryCount;
        int i;
        SummaryInfo summaryInfo;
        SummaryFieldDefinitionBase field;
        CrystalValue value;
        Summary summary;
        if (SummaryStore.SummaryKeys.isSpilled(handle)) {
            try {
                this.flags.loadFlags(handle);
                this.file.seek(this.fileOffset + handle + this.flags.byteLength());
                summaryCount = this.subtotalInfo.getSummaryCount();

                for (i = 0; i < summaryCount; ++i) {
                    summaryInfo = this.subtotalInfo.getSummary(i);
                    field = summaryInfo.getSummaryField();
                    if (!summaryInfo.isFinished()) {
                        this.readValue(i, 0);
                        value = this.valueSlot.value;
                        if (value == null && this.subtotalInfo.getTotallerInfo().usesDefaultValues()) {
                            value = CrystalValue.zeroValueOf(field.getValueType());
                        }

                        valueMap.put(field, value);
                    }
                }
            } catch (IOException e) {
                throw new TotallerException(TotallerResources.getFactory(), "FailedToReadSummaries", e);
            }
        } else {
            for (i = 0; i < this.subtotalInfo.getSummaryCount(); ++i) {
                field = this.subtotalInfo.getSummary(i).getSummaryField();
                summary = this.getSummary(handle, i);
                value = null;
                if (summary != null) {
                    value = summary.getValue();
                }

                if (value == null && this.subtotalInfo.getTotallerInfo().usesDefaultValues()) {
                    value = CrystalValue.zeroValueOf(field.getValueType());
                }

                valueMap.put(field, value);
            }
        }

        return valueMap;
    }

    /**
     * Throws when the field is not a summary of this subtotal. A spilled row is read through
     * readValueAt, which skips the values before the wanted one instead of decoding them.
     */
    CrystalValue getValue(ISummaryLookup s, SummaryFieldDefinition field) throws TotallerException {
        int handle = s.getLevel();
        CrystalValue value = null;
        int indexInBlock = this.subtotalInfo.indexOfSummary(field);
        if (indexInBlock < 0) {
            throw new TotallerException(TotallerResources.getFactory(), "SummaryFieldNotExist", field);
        } else {
            if (SummaryStore.SummaryKeys.isSpilled(handle)) {
                try {
                    value = this.readValueAt(handle, indexInBlock);
                } catch (IOException e) {
                    throw new TotallerException(TotallerResources.getFactory(), "FailedToReadSummaries", e);
                }
            } else {
                Summary summary = this.getSummary(handle, indexInBlock);
                if (summary != null) {
                    value = summary.getValue();
                }
            }

            if (value == null && this.subtotalInfo.getTotallerInfo().usesDefaultValues()) {
                value = CrystalValue.zeroValueOf(field.getValueType());
            }

            return value;
        }
    }

    /**
     * Compares two rows by the group's sort fields in order. The first field that differs decides,
     * and direction code 1 reverses that field's result. A subtotal that is not a
     * GroupSubtotalInfo compares all rows as equal.
     */
    int compareGroups(ISummaryLookup s1, ISummaryLookup s2) throws TotallerException {
        if (this.subtotalInfo instanceof GroupSubtotalInfo) {
            int groupCount = ((GroupSubtotalInfo) this.subtotalInfo).getSortFieldCount();

            for (int i = 0; i < groupCount; ++i) {
                SortField groupOptions = ((GroupSubtotalInfo) this.subtotalInfo).getSortField(i);
                SummaryFieldDefinition summaryField = (SummaryFieldDefinition) groupOptions.getField();
                int compare = this.compareValues(s1, s2, summaryField);
                if (groupOptions.getDirection().getCode() == 1) {
                    compare *= -1;
                }

                if (compare != 0) {
                    return compare;
                }
            }
        }

        return 0;
    }

    private int getSummaryCount() {
        return this.subtotalInfo.getSummaryCount();
    }

    /**
     * Unset and sentinel keys get a new empty or no-op summary on every call, which storeSummary
     * later recognises as needing no storage. Spilled rows cannot be updated and raise a
     * TotallerException.
     */
    private Summary getSummary(int handle, int indexInBlock) throws TotallerException {
        if (SummaryStore.SummaryKeys.isUnset(handle)) {
            return Summary.createEmpty(this.subtotalInfo.getSummary(indexInBlock));
        } else if (SummaryStore.SummaryKeys.isSentinel(handle)) {
            return Summary.createNoOp(this.subtotalInfo.getSummary(indexInBlock));
        } else if (SummaryStore.SummaryKeys.isInMemory(handle)) {
            return this.memorySummaries.getSummaryAt(handle, indexInBlock);
        } else if (SummaryStore.SummaryKeys.isSpilled(handle)) {
            throw new TotallerException(TotallerResources.getFactory(), "CannotUpdateSummariesAlreadySpilled");
        } else {
            throw new TotallerException(TotallerResources.getFactory(), "WrongSummaryLookupKey", Integer.toString(handle));
        }
    }

    /**
     * For each simple summary it fetches the source value and the optional secondary value, and
     * creates a collecting summary if the slot holds a placeholder. It then resets where the
     * source or calculation method calls for it, accumulates, and stores only when a different
     * object came back. The key is threaded through, so the first stored summary may turn an unset
     * or sentinel key into an in-memory row.
     */
    private int updateSummaries(int curKey, IFetchFieldValues lookup, boolean isEvenPage) throws TotallerException {
        int key = curKey;
        List summaryFields = this.subtotalInfo.getSimpleSummaryIndexes();
        if (summaryFields.size() == 0) {
            return curKey;
        } else {
            int originalSummaryCount = summaryFields.size();

            for (int i = 0; i < summaryFields.size(); ++i) {
                int indexInBlock = ((Integer) summaryFields.get(i));
                SummaryInfo summaryInfo = this.subtotalInfo.getSummary(indexInBlock);
                Summary originalSummary = this.getSummary(curKey, indexInBlock);
                FieldDefinition sourceField = summaryInfo.getField();
                CrystalValue value = null;
                CrystalValue pctValue = null;

                try {
                    // A field fetch failure is rethrown as a TotallerException, and the caller
                    // does not receive a new key.
                    value = lookup.fetchFieldValue(sourceField);
                    FieldDefinition pctSource = summaryInfo.getSecondaryField();
                    if (pctSource != null) {
                        pctValue = lookup.fetchFieldValue(pctSource);
                    }
                } catch (FieldFetchException e) {
                    throw new TotallerException(TotallerResources.getFactory(), "FailedToUpdateSummaries", e);
                }

                Summary newSummary = originalSummary;
                if (this.needsCreate(originalSummary, summaryInfo)) {
                    // createSummary gets the current key so it can share sorted values with
                    // summaries already created in this row.
                    newSummary = this.createSummary(key, indexInBlock);
                }

                // Summaries whose source is a running total, or a field evaluated in the group,
                // are reset before every accumulate.
                if (sourceField instanceof RunningTotalFieldDefinition || sourceField.isEvaluatedInGroup()) {
                    newSummary = newSummary.reset();
                }

                // A RUNNING calculation is also reset whenever isEvenPage is false.
                if (summaryInfo.getCalculationMethod() == SummaryInfo.SummaryCalculationMethod.RUNNING && !isEvenPage) {
                    newSummary = newSummary.reset();
                }

                // When both fetched values are null, the summary is left as it is.
                if (value != null || pctValue != null) {
                    newSummary = newSummary.accumulate(summaryInfo, value, pctValue);
                }

                if (newSummary != originalSummary) {
                    key = this.storeSummary(newSummary, indexInBlock, key);
                }
            }

            return key;
        }
    }

    /**
     * Merges one source summary into the destination slot. Both rows are read with getSummary, so
     * neither may be spilled.
     */
    private int combineSummary(int indexInBlock, int key, int srcKey) throws TotallerException {
        int curKey = key;
        SummaryInfo info = this.subtotalInfo.getSummary(indexInBlock);
        Summary destSummary = this.getSummary(key, indexInBlock);
        Summary sourceSummary = this.getSummary(srcKey, indexInBlock);
        Summary newSummary = destSummary;
        if (this.needsCreate(destSummary, info)) {
            newSummary = this.createSummary(curKey, indexInBlock);
        }

        newSummary = newSummary.merge(sourceSummary);
        if (newSummary != destSummary) {
            curKey = this.storeSummary(newSummary, indexInBlock, curKey);
        }

        return curKey;
    }

    private int combineAll(int key, int srcKey) throws TotallerException {
        int curKey = key;
        int summaryCount = this.subtotalInfo.getSummaryCount();

        for (int i = 0; i < summaryCount; ++i) {
            curKey = this.combineSummary(i, curKey, srcKey);
        }

        return curKey;
    }

    private int combineList(int key, int srcKey, List indexes) throws TotallerException {
        int curKey = key;
        int summaryCount = indexes.size();

        for (int i = 0; i < summaryCount; ++i) {
            int indexInBlock = (Integer) indexes.get(i);
            curKey = this.combineSummary(indexInBlock, curKey, srcKey);
        }

        return curKey;
    }

    private int combineOther(int key, SummaryStore compatible, int srcKey, List indexes) throws TotallerException {
        int curKey = key;
        int summaryCount = indexes.size();

        for (int i = 0; i < summaryCount; ++i) {
            int indexInBlock = (Integer) indexes.get(i);
            SummaryInfo destInfo = this.subtotalInfo.getSummary(indexInBlock);
            Summary destSummary = this.getSummary(key, indexInBlock);
            // The source position comes from the destination summary's sort level, which must be a
            // valid index in the other store.
            int srcIndex = destInfo.getSortLevel();
            CrystalAssert.ASSERT(srcIndex >= 0);
            Summary sourceSummary = compatible.getSummary(srcKey, srcIndex);
            Summary newSummary = destSummary;
            if (this.needsCreate(destSummary, destInfo)) {
                newSummary = this.createSummary(curKey, indexInBlock);
            }

            // A placeholder destination is swapped for a real summary of its kind when the source
            // holds data, so merge has something to add into. When both sides are placeholders,
            // the placeholder is merged as it is.
            if ((newSummary instanceof NullSummary || newSummary instanceof NumericZeroSummary) && !(sourceSummary instanceof NullSummary) && !(sourceSummary instanceof NumericZeroSummary)) {
                newSummary = Summary.create(destInfo, false);
            }

            newSummary = newSummary.merge(sourceSummary);
            if (newSummary != destSummary) {
                curKey = this.storeSummary(newSummary, indexInBlock, curKey);
            }
        }

        return curKey;
    }

    /**
     * There are four cases. A sentinel row storing anything but a NumericZeroSummary is first
     * filled with no-op summaries. An unset row storing anything but a NullSummary is first filled
     * with empty ones. A sentinel row with a NumericZeroSummary, or an unset row with a
     * NullSummary, keeps its key without allocating. An in-memory key just has its slot
     * overwritten.
     */
    private int storeSummary(Summary summary, int indexInBlock, int key) {
        boolean unset = SummaryStore.SummaryKeys.isUnset(key);
        boolean sentinel = SummaryStore.SummaryKeys.isSentinel(key);
        if (sentinel && !(summary instanceof NumericZeroSummary)) {
            key = this.fillSummaries(key, true);
        } else if (unset && !(summary instanceof NullSummary)) {
            key = this.fillSummaries(key, false);
        } else if (sentinel && summary instanceof NumericZeroSummary || unset && summary instanceof NullSummary) {
            return key;
        }

        // For example, storing a non-null summary into slot 2 of an unset row first creates a row
        // of empties, then replaces slot 2 and returns the row's in-memory key.
        return this.memorySummaries.putSummary(key, indexInBlock, summary);
    }

    /**
     * The first putSummary allocates the row and returns its in-memory key; the later calls reuse
     * that key to fill slots 1 onward.
     */
    private int fillSummaries(int key, boolean isSentinel) {
        int curKey = key;
        int summaryCount = this.subtotalInfo.getSummaryCount();

        for (int i = 0; i < summaryCount; ++i) {
            Summary newSummary = isSentinel ? Summary.createNoOp(this.subtotalInfo.getSummary(i)) : Summary.createEmpty(this.subtotalInfo.getSummary(i));
            curKey = this.memorySummaries.putSummary(curKey, i, newSummary);
        }

        return curKey;
    }

    /**
     * Nulls sort before any value, and two nulls are equal; otherwise the summary's own comparator
     * decides. Because getValue substitutes default values, nulls only reach this point when
     * defaults are off.
     */
    int compareValues(ISummaryLookup s1, ISummaryLookup s2, SummaryFieldDefinition field) throws TotallerException {
        CrystalValue value1 = this.getValue(s1, field);
        CrystalValue value2 = this.getValue(s2, field);
        if (value1 == null) {
            return value2 == null ? 0 : -1;
        }
        if (value2 == null) {
            return 1;
        }
        int indexInBlock = this.subtotalInfo.indexOfSummary(field);
        return value1.compareTo(value2, this.subtotalInfo.getSummary(indexInBlock).getComparator());
    }

    /**
     * Operations with codes 13, 14, 17 and 18 are held as a CollectingSummary, so a null or
     * numeric-zero placeholder in their slot must be replaced before values are added or merged.
     */
    private boolean needsCreate(Summary summary, SummaryInfo summaryInfo) {
        SummaryOperation op = summaryInfo.getOperation();
        return (op.getCode() == 13 || op.getCode() == 14 || op.getCode() == 17 || op.getCode() == 18) && (summary instanceof NullSummary || summary instanceof NumericZeroSummary);
    }

    /**
     * Casts the new summary to CollectingSummary and hands it the sorted values of the first
     * earlier summary in this row that is not a placeholder, has the identical source field and
     * one of those operation codes, so both hold the same SortedCollection. Running-total sources
     * get initCollection(null).
     */
    private Summary createSummary(int curKey, int indexInBlock) throws TotallerException {
        SummaryInfo summaryInfo = this.subtotalInfo.getSummary(indexInBlock);
        CollectingSummary newSummary = (CollectingSummary) Summary.create(summaryInfo, false);
        SortedCollection sortedCollection = null;
        if (!(summaryInfo.getField() instanceof RunningTotalFieldDefinition)) {
            // Share the sorted values of an earlier sorted summary over the same source field.
            for (int i = 0; i < indexInBlock; ++i) {
                SummaryInfo prevInfo = this.subtotalInfo.getSummary(i);
                SummaryOperation op = prevInfo.getOperation();
                Summary prevSummary = this.getSummary(curKey, i);
                if (!(prevSummary instanceof NullSummary) && !(prevSummary instanceof NumericZeroSummary) && summaryInfo.getField() == prevInfo.getField() && (op.getCode() == 13 || op.getCode() == 14 || op.getCode() == 17 || op.getCode() == 18)) {
                    sortedCollection = ((CollectingSummary) prevSummary).getValues();
                    break;
                }
            }
        }

        newSummary.initCollection(sortedCollection);
        return newSummary;
    }

    /**
     * Always replaces the array, so bytes held in the old buffer are lost. Callers that must keep
     * bytes copy them first, as readValue does for strings.
     */
    private void allocateBuffer(int newSize) {
        this.buffer = new byte[newSize == 0 ? 4096 : newSize];
    }

    /**
     * The file name starts with JRC and the subtotal id and ends in .smd. Nothing is created when
     * a file has already been supplied.
     */
    private void ensureTempFile() throws IOException {
        if (this.file == null && this.tempFile == null) {
            this.tempFile = new TemporaryFile("JRC" + this.subtotalInfo.getId(), ".smd");
            this.file = this.tempFile.getStream();
        }

    }

    /**
     * Decodes summary indexInBlock from the current file position into buffer starting at offset,
     * and records the value and its byte count in valueSlot. The record's header must already be
     * in flags. Null and zero values read no bytes and report length 0. When the totaller now
     * gives the field a different base type, that type and its size are used instead of the
     * declared ones.
     */
    private void readValue(int indexInBlock, int offset) throws IOException {
        FormulaValue value = null;
        int fieldLength = 0;
        if (this.flags.isNullAt(indexInBlock)) {
            value = null;
        } else if (this.flags.isZeroAt(indexInBlock)) {
            ValueType vt = this.subtotalInfo.getSummary(indexInBlock).getSummaryField().getValueType();
            if (vt.value() == 7) {
                value = CurrencyValue.zero;
            } else {
                value = NumberValue.zero;
            }
        } else {
            int valueSize;
            SummaryInfo summaryInfo = this.subtotalInfo.getSummary(indexInBlock);
            // A finished summary has no value to read, so the slot is cleared and nothing is
            // consumed from the file.
            if (summaryInfo.isFinished()) {
                CrystalAssert.ASSERT(false);
                this.valueSlot.value = null;
                this.valueSlot.length = 0;
                return;
            }

            fieldLength = summaryInfo.getSummaryField().getSize();
            ValueType valueType = summaryInfo.getSummaryField().getValueType();
            TotallerInfo totallerInfo = this.subtotalInfo.getTotallerInfo();
            if (totallerInfo != null) {
                ValueType vtCurrent = totallerInfo.getValueType(summaryInfo.getSummaryField());
                if (vtCurrent.getBaseValueType() != valueType) {
                    valueType = vtCurrent.getBaseValueType();
                    fieldLength = Utils.getValueSize(vtCurrent);
                }
            }

            // Each case reads fieldLength bytes and decodes them. The size comes from the field
            // definition, except where the compact flag or a length prefix fixes it.
            switch (valueType.value()) {
                case 0:
                    this.file.readFully(this.buffer, offset, fieldLength);
                    value = NumberValue.fromLong(LERawData.getByte(this.buffer, offset));
                    break;
                case 1:
                    this.file.readFully(this.buffer, offset, fieldLength);
                    value = NumberValue.fromLong(LERawData.getUnsignedByte(this.buffer, offset));
                    break;
                case 2:
                    this.file.readFully(this.buffer, offset, fieldLength);
                    value = NumberValue.fromLong(LERawData.getShort(this.buffer, offset));
                    break;
                case 3:
                    this.file.readFully(this.buffer, offset, fieldLength);
                    value = NumberValue.fromLong(LERawData.getUnsignedShort(this.buffer, offset));
                    break;
                case 4:
                    this.file.readFully(this.buffer, offset, fieldLength);
                    value = NumberValue.fromLong(LERawData.getInt(this.buffer, offset));
                    break;
                case 5:
                    // Compact form of type 5: two bytes, read as an unsigned short.
                    if (this.flags.isLongAt(indexInBlock)) {
                        fieldLength = 2;
                        this.file.readFully(this.buffer, offset, fieldLength);
                        value = NumberValue.fromLong(LERawData.getUnsignedShort(this.buffer, offset));
                    } else {
                        this.file.readFully(this.buffer, offset, fieldLength);
                        value = NumberValue.fromLong(LERawData.getUnsignedInt(this.buffer, offset));
                    }
                    break;
                case 6:
                    // Compact form of types 6 and 7: a 4-byte float instead of a double of
                    // fieldLength bytes, reported with length 4.
                    if (this.flags.isLongAt(indexInBlock)) {
                        fieldLength = 4;
                        this.file.readFully(this.buffer, offset, fieldLength);
                        value = NumberValue.fromScaledDouble(LERawData.getFloat(this.buffer, offset));
                    } else {
                        this.file.readFully(this.buffer, offset, fieldLength);
                        value = NumberValue.fromScaledDouble(LERawData.getDouble(this.buffer, offset));
                    }
                    break;
                case 7:
                    if (this.flags.isLongAt(indexInBlock)) {
                        fieldLength = 4;
                        this.file.readFully(this.buffer, offset, fieldLength);
                        value = CurrencyValue.fromScaledDouble(LERawData.getFloat(this.buffer, offset));
                    } else {
                        this.file.readFully(this.buffer, offset, fieldLength);
                        value = CurrencyValue.fromScaledDouble(LERawData.getDouble(this.buffer, offset));
                    }
                    break;
                // A boolean is true when its two-byte value is non-zero.
                case 8:
                    this.file.readFully(this.buffer, offset, fieldLength);
                    if (LERawData.getShort(this.buffer, offset) != 0) {
                        value = BooleanValue.TRUE;
                    } else {
                        value = BooleanValue.FALSE;
                    }
                    break;
                case 9:
                    this.file.readFully(this.buffer, offset, fieldLength);
                    DateValue d = DateValue.fromCRDate(LERawData.getInt(this.buffer, offset));
                    value = d;
                    break;
                case 10:
                    this.file.readFully(this.buffer, offset, fieldLength);
                    TimeValue v = TimeValue.fromCRTime(LERawData.getInt(this.buffer, offset));
                    value = v;
                    break;
                // A string is a 4-byte length prefix followed by that many encoded bytes. The
                // reported length includes the prefix, so a 10-byte string occupies 14.
                case 11:
                    this.file.readFully(this.buffer, offset, 4);
                    valueSize = (int) LERawData.getUnsignedInt(this.buffer, offset);
                    // The buffer is grown when needed, and the bytes before the string, including
                    // its length, are kept because writeTo collects earlier values there.
                    if (valueSize > this.buffer.length - offset - 4) {
                        byte[] largeRecord = this.buffer;
                        this.allocateBuffer(valueSize + offset + 4);
                        System.arraycopy(largeRecord, 0, this.buffer, 0, offset + 4);
                    }

                    this.file.readFully(this.buffer, offset + 4, valueSize);
                    fieldLength = valueSize + 4;
                    StringValue strValue = StringValue.fromString(StringUtil.cleanNullTerminatedString(this.file.getStringEncoder().decodeRange(this.buffer, offset + 4, valueSize)));
                    value = strValue;
                    break;
                // Date and time are two consecutive ints, with the time at offset + 4.
                case 15:
                    this.file.readFully(this.buffer, offset, fieldLength);
                    DateValue dt = DateValue.fromCRDate(LERawData.getInt(this.buffer, offset));
                    TimeValue tm = TimeValue.fromCRTime(LERawData.getInt(this.buffer, offset + 4));
                    value = DateTimeValue.fromDateAndTimeValues(dt, tm);
                    break;
                // Any other value type has no stored form here.
                default:
                    throw new IndexOutOfBoundsException();
            }
        }

        this.valueSlot.value = value;
        this.valueSlot.length = fieldLength;
    }

    /**
     * Finds the wanted value without decoding the ones before it. It loads the header, seeks to
     * the first value, adds up the byte sizes of earlier values from their flags and types, then
     * skips that many bytes and reads. Null and zero values are answered from the flags alone.
     */
    private CrystalValue readValueAt(int handle, int indexInBlock) throws IOException, TotallerException {
        this.flags.loadFlags(handle);
        int offset = 0;
        this.file.seek(this.fileOffset + handle + this.flags.byteLength());
        CrystalValue value = null;
        if (this.flags.isNullAt(indexInBlock)) {
            value = null;
        } else if (this.flags.isZeroAt(indexInBlock)) {
            if (this.subtotalInfo.getSummary(indexInBlock).getSummaryField().getValueType().value() == 7) {
                value = CurrencyValue.zero;
            } else {
                value = NumberValue.zero;
            }
        } else {
            int headerLength = this.flags.byteLength();

            // Skip the values stored before the requested one.
            for (int i = 0; i < indexInBlock; ++i) {
                SummaryInfo info = this.subtotalInfo.getSummary(i);
                // A finished summary before the wanted one ends the search, and null is returned.
                if (info.isFinished()) {
                    return null;
                }

                ValueType type = info.getSummaryField().getValueType();
                if (!this.flags.isNullAt(i) && !this.flags.isZeroAt(i)) {
                    // Compact values have fixed sizes: 2 bytes for type 5 and 4 for types 6 and 7.
                    // Other types add nothing here.
                    if (this.flags.isLongAt(i)) {
                        if (type.value() != 6 && type.value() != 7) {
                            if (type.value() == 5) {
                                offset += 2;
                            }
                        } else {
                            offset += 4;
                        }
                    } else if (type.value() == 11) {
                        if (this.file.skip(offset) != offset) {
                            throw new TotallerException(TotallerResources.getFactory(), "FailedToReadSummaries");
                        }

                        this.file.readFully(this.buffer, headerLength, 4);
                        offset = (int) LERawData.getUnsignedInt(this.buffer, headerLength);
                    } else {
                        int fieldLength = info.getSummaryField().getSize();
                        ValueType vtCurrent = this.subtotalInfo.getTotallerInfo().getValueType(info.getSummaryField());
                        if (vtCurrent.getBaseValueType() != type) {
                            vtCurrent.getBaseValueType();
                            fieldLength = Utils.getValueSize(vtCurrent);
                        }

                        offset += fieldLength;
                    }
                }
            }

            // skip must move exactly offset bytes; a short skip is reported as
            // FailedToReadSummaries.
            if (this.file.skip(offset) != offset) {
                throw new TotallerException(TotallerResources.getFactory(), "FailedToReadSummaries");
            }

            this.readValue(indexInBlock, 0);
            value = this.valueSlot.value;
        }

        return value;
    }

    /**
     * Appends the row as a new record and returns its key relative to fileOffset. flushRow writes
     * in-memory rows with flags and values; writeRecord gives unset and sentinel rows a header
     * only. spilledLength then grows to the new end of the file.
     */
    private int spillRecord(int key) throws IOException, TotallerException {
        CrystalAssert.ASSERT(!SummaryStore.SummaryKeys.isSpilled(key));
        int newKey = this.beginRecord();
        if (!SummaryStore.SummaryKeys.isUnset(key) && !SummaryStore.SummaryKeys.isSentinel(key)) {
            if (SummaryStore.SummaryKeys.isInMemory(key)) {
                this.memorySummaries.flushRow(key);
            }
        } else {
            this.writeRecord(key);
        }

        this.spilledLength = (int) (this.file.length() - (long) this.fileOffset);
        return newKey;
    }

    /**
     * Prepares to append one record. It creates the temporary file if none is set, resets the
     * scratch buffer, drops the cached header because writing overwrites flags, and seeks to the
     * end of the file. The first record fixes fileOffset: if the file already held 1000 bytes,
     * fileOffset becomes 1000, the first key is 0, and a 12-byte record makes the next key 12.
     */
    private int beginRecord() throws IOException {
        if (this.file == null) {
            this.ensureTempFile();
        }

        this.allocateBuffer(0);
        this.flags.cachedOffset = -1L;
        int offset = (int) this.file.length();
        this.file.seek((long) offset);
        if (this.fileOffset == -1) {
            this.fileOffset = offset;
        }

        return offset - this.fileOffset;
    }

    /**
     * Writes a header with no value bytes. For an unset row each summary is marked null, except
     * special-count summaries, which are marked zero; for a sentinel row all are marked zero.
     * Marking stops at the first finished summary.
     */
    private void writeRecord(int key) throws IOException {
        CrystalAssert.ASSERT(SummaryStore.SummaryKeys.isUnset(key) || SummaryStore.SummaryKeys.isSentinel(key));
        int summaryCount = this.subtotalInfo.getSummaryCount();
        int headerLength = this.flags.byteLength();
        CrystalAssert.ASSERT(this.buffer.length > headerLength);

        int i;
        SummaryInfo info;
        for (i = 0; i < summaryCount; ++i) {
            info = this.subtotalInfo.getSummary(i);
            if (info.isFinished()) {
                break;
            }

            if (SummaryStore.SummaryKeys.isUnset(key)) {
                if (info.isSpecialCount()) {
                    this.flags.markZero(i);
                } else {
                    this.flags.markNull(i);
                }
            } else if (SummaryStore.SummaryKeys.isSentinel(key)) {
                this.flags.markZero(i);
            }
        }

        this.file.write(this.flags.getBits(), 0, headerLength);
    }

    void setFile(BufferedRandomAccessFile file) {
        this.file = file;
    }

    /**
     * Spilled keys are relative to this offset, so changing it changes which bytes every spilled
     * key refers to.
     */
    void setFileOffset(int offset) {
        this.fileOffset = offset;
    }

    int getFileOffset() {
        return this.fileOffset;
    }

    /**
     * readFrom uses this length to know how many bytes to copy, so it must be set before readFrom
     * is called.
     */
    void setSpilledLength(int spilledLength) {
        this.spilledLength = spilledLength;
    }

    int getSpilledLength() {
        return this.spilledLength;
    }

    /**
     * Appends spilledLength bytes from input at the end of file and makes that position the new
     * fileOffset, so keys saved with the region resolve against the copy. The copy runs in
     * buffer-sized chunks: 10000 bytes move as 4096, 4096 and 1808.
     */
    void readFrom(LEDataInputStream input) throws IOException {
        CrystalAssert.ASSERT(this.file != null);
        this.fileOffset = (int) this.file.length();
        if (this.spilledLength != 0) {
            this.file.seek((long) this.fileOffset);
            this.allocateBuffer(0);

            int max;
            for (int bytesToWrite = this.spilledLength; bytesToWrite > 0; bytesToWrite -= max) {
                max = bytesToWrite > this.buffer.length ? this.buffer.length : bytesToWrite;
                input.readFully(this.buffer, 0, max);
                this.file.write(this.buffer, 0, max);
            }

        }
    }

    /**
     * Copies one spilled record to out at out's current position. Values are read one after
     * another into buffer with readValue(i, bufferOffset), each advancing bufferOffset by its
     * length; then the header and the collected bytes are written. Null and zero values add no
     * bytes, and a string keeps its length prefix.
     */
    void writeTo(int key, BufferedRandomAccessFile out) throws IOException {
        int summaryCount = this.subtotalInfo.getSummaryCount();
        this.flags.loadFlags(key);
        int headerLength = this.flags.byteLength();
        int bufferOffset = 0;
        this.file.seek((long) (this.fileOffset + key + headerLength));

        for (int i = 0; i < summaryCount; ++i) {
            SummaryInfo info = this.subtotalInfo.getSummary(i);
            if (!info.isFinished()) {
                this.readValue(i, bufferOffset);
                CrystalValue value = this.valueSlot.value;
                bufferOffset += this.valueSlot.length;
            }
        }

        // The header comes from flags.bits, which loadFlags filled for this record.
        out.write(this.flags.bits, 0, headerLength);
        out.write(this.buffer, 0, bufferOffset);
        if (this.buffer.length > 4096) {
            this.allocateBuffer(0);
        }

    }

    /**
     * Moves this store's whole spilled region to the end of raf and adopts raf as its file;
     * because keys are relative, only fileOffset has to change. An owned temporary file is closed
     * and deleted. A region of length 0 copies nothing but still switches files.
     */
    void relocateTo(BufferedRandomAccessFile raf) throws IOException {
        long newFileOffset = raf.length();
        if (this.spilledLength > 0) {
            CrystalAssert.ASSERT(this.fileOffset != -1);
            CrystalAssert.ASSERT(this.file != raf);
            this.file.seek((long) this.fileOffset);
            raf.seek(newFileOffset);
            this.allocateBuffer(0);

            int max;
            for (int bytesToWrite = this.spilledLength; bytesToWrite > 0; bytesToWrite -= max) {
                max = bytesToWrite > this.buffer.length ? this.buffer.length : bytesToWrite;
                this.file.readFully(this.buffer, 0, max);
                raf.write(this.buffer, 0, max);
            }
        }

        this.releaseTempFile();
        this.setFile(raf);
        this.fileOffset = (int) newFileOffset;
    }

    /**
     * Only a temporary file created by this store is deleted; a supplied file stays open.
     */
    private void releaseTempFile() {
        if (this.tempFile != null) {
            this.tempFile.closeAndDelete();
            this.tempFile = null;
            this.file = null;
        }

    }

    /**
     * Writes a map of values as a new record. A map that is all null or all zero becomes a
     * header-only record; any other map becomes a full record.
     */
    private int spillMap(Map<SummaryFieldDefinitionBase, CrystalValue> values) throws IOException {
        int curKey = this.beginRecord();
        if (!this.trySpillMap(values)) {
            this.memorySummaries.writeValues(values);
        }

        this.spilledLength = (int) (this.file.length() - (long) this.fileOffset);
        return curKey;
    }

    /**
     * The row never exists in memory; the lookup receives the spilled key directly.
     */
    void storeMap(ISummaryLookup s, Map<SummaryFieldDefinitionBase, CrystalValue> values) throws TotallerException {
        try {
            int curKey = this.spillMap(values);
            s.setLevel(curKey);
        } catch (IOException e) {
            throw new TotallerException(TotallerResources.getFactory(), "FailedToSpillSummaries", e);
        }
    }

    /**
     * Scans until the map is known to be mixed. {null, null} is all null and {zero, zero} is all
     * zero, while {zero, null} clears both flags at the null. Zeros are recognised by identity
     * with the shared zero instances, and a subtotal with no summaries counts as all null.
     */
    private boolean trySpillMap(Map<SummaryFieldDefinitionBase, CrystalValue> values) throws IOException {
        boolean allNull = true;
        boolean allZero = true;
        int summaryCount = this.subtotalInfo.getSummaryCount();

        for (int i = 0; i < summaryCount; ++i) {
            SummaryInfo summaryInfo = this.subtotalInfo.getSummary(i);
            CrystalValue value = values.get(summaryInfo.getSummaryField());
            if (value != null) {
                allNull = false;
                if (value != NumberValue.zero && value != CurrencyValue.zero) {
                    allZero = false;
                }
            } else {
                allZero = false;
            }

            if (!allNull && !allZero) {
                break;
            }
        }

        if (!allNull && !allZero) {
            return false;
        } else {
            // This key only selects the header pattern that writeRecord writes; the caller's key
            // comes from beginRecord.
            int key = allNull ? -1 : Integer.MAX_VALUE;
            this.writeRecord(key);
            return true;
        }
    }

    /**
     * Decides whether a value can use the compact form. Type 5 fits when its int survives a cast
     * to short: 300 fits, 70000 does not. Types 6 and 7 fit when the scaled double converts to
     * float exactly: a scaled 0.5 fits, 0.1 does not. Every other type always stays at full width.
     */
    private static boolean fitsType(ValueType vt, CrystalValue value) {
        if (vt.value() != 6 && vt.value() != 7) {
            if (vt.value() == 5) {
                int intValue = ((NumericValue) value).getInt();
                if ((short) intValue == intValue) {
                    return true;
                }
            }
        } else {
            double doubleValue = ((NumericValue) value).getScaledDouble();
            float floatValue = (float) doubleValue;
            double dbl1 = 0.0D;
            if (floatValue == doubleValue) {
                return true;
            }
        }

        return false;
    }
}
