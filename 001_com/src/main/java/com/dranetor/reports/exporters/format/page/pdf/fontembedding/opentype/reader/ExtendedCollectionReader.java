/*
 * Reads one extra table from a font collection file, located by three values read after the
 * superclass header. For any other tag both read methods return 0. A null or wrongly sized buffer
 * makes them return the size needed instead, so a caller can query the size first and then read.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.reader;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedLong;

import java.awt.FontFormatException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

class ExtendedCollectionReader
extends CollectionReader {
    private final int tableIndex;
    private final int tableLength;
    private final int tableOffset;

    protected ExtendedCollectionReader(File file, InputStream in, int collectionVersion, int tableCount) throws IOException, FontFormatException {
        super(file, in, collectionVersion, tableCount);
        // These three reads must follow the superclass constructor, which consumes its own part of
        // the same stream first.
        this.tableIndex = UnsignedLong.read(in);
        this.tableLength = UnsignedLong.read(in);
        this.tableOffset = UnsignedLong.read(in);
    }

    @Override
    public long readTable(int tag, byte[] b) throws IOException {
        if (this.tableIndex == 0) {
            return 0L;
        }
        if (tag != this.tableIndex) {
            return 0L;
        }
        // The end-of-file check runs before the size query, so even a size query fails for an
        // out-of-range table.
        if (UnsignedLong.toLong(this.tableOffset) + UnsignedLong.toLong(this.tableLength) > this.getFileHandle().length()) {
            throw new IOException("Table extends beyond the end of the font file");
        }
        // With a length of 64, a null or 10-byte buffer returns 64; a 64-byte buffer is filled and
        // 0 is returned.
        if (null == b || b.length != UnsignedLong.toLong(this.tableLength)) {
            return UnsignedLong.toLong(this.tableLength);
        }
        RandomAccessFile r = this.getFileHandle();
        r.seek(UnsignedLong.toLong(this.tableOffset));
        r.read(b);
        return 0L;
    }

    @Override
    public long readTableAt(int tag, int pos, byte[] b) throws IOException {
        if (this.tableIndex == 0) {
            return 0L;
        }
        if (tag != this.tableIndex) {
            return 0L;
        }
        long len = UnsignedLong.toLong(this.tableLength);
        // With a length of 64 and a pos of 16, a 50-byte buffer exceeds the 48 remaining bytes, so
        // 48 is returned.
        if (null == b || b.length > len - pos) {
            return len - pos;
        }
        RandomAccessFile r = this.getFileHandle();
        r.seek(UnsignedLong.toLong(this.tableOffset) + pos);
        r.read(b);
        return 0L;
    }
}
