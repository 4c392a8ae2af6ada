/*
 * Builds index batches whose item size is a multiple of a fixed record size. It keeps one
 * RecordHeader per added batch in the entries list and, on write, fills each header with where its
 * batch landed in the file and how many bytes it took. addBatch appends a header before handing
 * off to the base class, and createBatch pairs a new MemoBatch with the header at the same index.
 * writeEntries walks batches and entries in lockstep, so both lists must keep the same length and
 * order.
 */
package com.dranetor.reports.saveddata.batch;
import com.dranetor.reports.saveddata.saveddata.Batch;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.encryption.CipherContext;
import com.dranetor.reports.common.streams.DataStream;
import com.dranetor.reports.common.streams.FileSink;
import com.dranetor.reports.common.streams.StreamManager;
import com.dranetor.reports.saveddata.SavedDataException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class BatchIndexSet extends BatchBase
{
    /**
     * Nothing in this class reassigns recordSize, so dataSize is always the configured count times
     * 12.
     */
    static final int DEFAULT_RECORD_SIZE = 12;
    static final int MAX_RECORDS = 1000;
    static final int MAX_BYTES = 10240;
    int recordSize = DEFAULT_RECORD_SIZE;
    int dataSize;
    List entries = new ArrayList();
    
    /**
     * The count is multiplied by recordSize in configure. After that, the batch type is switched
     * to MEMO_SET, replacing the INDEX_SET passed to the base constructor.
     */
    BatchIndexSet(final int recordSize, final String s, final CipherContext cipherContext, final StreamManager streamManager) {
        super(BatchType.INDEX_SET, s, cipherContext, streamManager);
        this.configure(recordSize, cipherContext);
        this.setBatchType(BatchType.MEMO_SET);
    }
    
    private void configure(final int n, final CipherContext cipherContext) {
        // Example: n = 2 gives dataSize 24, and 1000 × 24 = 24000 exceeds 10240, so a batch holds
        // 10240 / 24 = 426 items. With n = 0, dataSize is 0, the comparison is false and
        // MAX_RECORDS is used, so the division is never reached.
        this.dataSize = n * this.recordSize;
        // Keep a single batch within MAX_BYTES when MAX_RECORDS records would not fit.
        final int n2 = (BatchIndexSet.MAX_RECORDS * this.dataSize > BatchIndexSet.MAX_BYTES) ? (BatchIndexSet.MAX_BYTES / this.dataSize) : BatchIndexSet.MAX_RECORDS;
        this.configureBatch(n2, false);
        this.setItemSize(this.dataSize);
    }
    
    /**
     * Stores the caller's list itself, not a copy, so later addBatch and writeEntries calls change
     * that same list.
     */
    void setEntries(final List entries) {
        this.entries = entries;
    }
    
    /**
     * The first header starts at 0, and each later one starts at the previous header's getFlags()
     * plus getHeaderLength(). The header is appended before the base class adds its batch.
     * createBatch reads entries.get(n) and throws IndexOutOfBoundsException if no header exists
     * for n.
     */
    void addBatch() {
        final RecordHeader recordHeader = new RecordHeader();
        if (this.entries.size() == 0) {
            recordHeader.setStartOffset(0);
        }
        else {
            final RecordHeader recordHeader2 = (RecordHeader)this.entries.get(this.entries.size() - 1);
            recordHeader.setStartOffset(recordHeader2.getFlags() + recordHeader2.getHeaderLength());
        }
        this.entries.add(recordHeader);
        super.addBatch();
    }
    
    Batch createBatch(final int n, final String s, final DirectoryEntry entry, final RecordHeader recordHeader) {
        return new MemoBatch(this, n, this.cipher, s, entry, recordHeader, (RecordHeader)this.entries.get(n));
    }
    
    /**
     * Opens one stream at this set's offset and shares it across every batch write. For batch i,
     * the start offset is the sink file's length just before the write, and the size is what
     * writeTo returns. For example, a 100-byte file and a 40-byte write give header i start 100
     * and size 40. The caller's list is then emptied and refilled with all entries, and the summed
     * byte count is returned.
     */
    int writeEntries(final FileSink sink, final List list) throws IOException, SavedDataException {
        int total = 0;
        final DataStream stream = this.openStream(this.getOffset());
        for (int size = this.batches.size(), i = 0; i < size; ++i) {
            final MemoBatch memoBatch = (MemoBatch)this.batches.get(i);
            final int startOffset = (int)sink.getFile().length();
            final int written = memoBatch.writeTo(sink, stream, memoBatch.getEncryptionKey(), memoBatch.getDataSize());
            final RecordHeader recordHeader = (RecordHeader)this.entries.get(i);
            recordHeader.setStartOffset(startOffset);
            recordHeader.setSizes(written);
            total += written;
        }
        list.clear();
        list.addAll(this.entries);
        return total;
    }
}
