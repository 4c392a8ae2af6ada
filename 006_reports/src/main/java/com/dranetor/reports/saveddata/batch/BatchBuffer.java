/*
 * Stores and reads back records that each hold one four-byte value built from two 16-bit halves,
 * using the record machinery of BatchLayout. writeDword packs a pair into one new record, and
 * readBatch reads the record at a position back into an IntSpan. One BatchItem is reused across
 * reads. Batches created here are SortIndexBatch instances bound to this buffer. A modified flag
 * is set by markModified and is not reset anywhere in this class.
 */
package com.dranetor.reports.saveddata.batch;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.LERawData;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.saveddata.SavedDataException;

class BatchBuffer extends BatchLayout {
    static final int BATCH_SIZE = 16000;

    private boolean modified;
    private com.dranetor.reports.saveddata.batch.BatchItem batch = null;

    BatchBuffer(com.dranetor.reports.common.encryption.EncryptionInfo encoder, com.dranetor.reports.common.io.StreamFactory factory) {
        super(BatchType.KIND_1_INSTANCE, encoder, factory);
        // Passes the same 16000 as BATCH_SIZE, with false as the second setting.
        this.configure(16000, false);
        this.setCurrentCount(4);
    }

    Batch createBatch(int type, String name, DirectoryEntry _node, RecordHeader hdr) {
        return new SortIndexBatch(this, type, this.dirty, name, _node, hdr);
    }

    /**
     * Builds a DWORD whose bytes 0–1 hold the low 16 bits of lowWord and bytes 2–3 the low 16 bits
     * of highWord, low byte first; bits above 16 in either argument are dropped. Example: highWord
     * 0x0001 and lowWord 0x0002 give bytes 02 00 01 00, which become one number in a freshly
     * started record.
     */
    void writeDword(int highWord, int lowWord) throws SavedDataException {
        byte[] buffer = new byte[4];
        buffer[0] = (byte) (lowWord & 0xff);
        buffer[1] = (byte) (lowWord >> 8 & 0xff);
        buffer[2] = (byte) (highWord & 0xff);
        buffer[3] = (byte) (highWord >> 8 & 0xff);
        this.startNewRecord();
        this.addValue(null, NumberValue.fromLong(LERawData.getInt(buffer, 0)));
    }

    IntSpan readBatch(int position) throws SavedDataException {
        // Passes the previous BatchItem as the target so repeated reads reuse it, and the record
        // must be exactly 4 bytes. The IntSpan gets the short at offset 2 as its first argument
        // and the short at offset 0 as its second, so the half that writeDword stored from
        // highWord comes first.
        this.batch = this.getRecord(position, this.batch);
        CrystalAssert.check(this.batch.dataLength == 4, "The batch record buffer must be of DWORD size (4 bytes).");
        return new IntSpan(LERawData.getShort(this.batch.data, 2), LERawData.getShort(this.batch.data, 0));
    }

    void markModified() {
        this.modified = true;
    }

    boolean isModified() {
        return this.modified;
    }

    /**
     * Level is the layout's total record count.
     */
    int getLevel() {
        return this.getTotalCount();
    }
}
