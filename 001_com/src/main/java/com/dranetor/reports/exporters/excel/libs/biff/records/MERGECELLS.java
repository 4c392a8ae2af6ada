/*
 * Gathers merged ranges of four shorts each and writes a two-byte count followed by eight bytes
 * per range. getDataLength gives 2 + 8 * count, so three ranges take 26 bytes. addMerge does not
 * consult isFull, so keeping a record at 1026 ranges or fewer depends on the caller checking it.
 */
package com.dranetor.reports.exporters.excel.libs.biff.records;

import com.dranetor.reports.common.io.EndianWriter;
import com.dranetor.reports.common.io.IEndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.VariableDataLengthBIFFRecord;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MERGECELLS extends VariableDataLengthBIFFRecord
{
    private static final int MAX_MERGES = 1026;
    private final List<MERGE_RECORD> merges;
    
    public MERGECELLS() {
        super(BIFFRecordType.MERGECELLS);
        this.merges = new ArrayList<MERGE_RECORD>();
    }
    
    /**
     * True once 1026 or more ranges are held.
     */
    public boolean isFull() {
        return this.merges.size() >= 1026;
    }
    
    public void addMerge(final short first, final short second, final short third, final short fourth) {
        // Arguments reach MERGE_RECORD by position, so addMerge(1, 2, 3, 4) stores first 1, third
        // 2, fourth 3 and second 4.
        this.merges.add(new MERGE_RECORD(first, second, third, fourth));
    }
    
    public int getMergeCount() {
        return this.merges.size();
    }
    
    @Override
    public int getDataLength() {
        return 2 + 8 * this.merges.size();
    }
    
    @Override
    public byte[] getBytes() {
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream(this.getRecordLength());
        final EndianWriter writer = new EndianWriter(byteStream);
        try {
            this.writeHeader(writer);
            writer.writeInt(this.merges.size());
            for (final MERGE_RECORD record : this.merges) {
                record.write(writer);
            }
        }
        catch (IOException e) {
            // An IOException yields null instead of a partial record.
            return null;
        }
        return byteStream.toByteArray();
    }
    
    private static final class MERGE_RECORD
    {
        private final short first;
        private final short second;
        private final short third;
        private final short fourth;
        static final int SIZE = 8;
        
        // the second value is written last, the last one second
        public MERGE_RECORD(final short first, final short third, final short fourth, final short second) {
            this.first = first;
            this.third = third;
            this.fourth = fourth;
            this.second = second;
        }
        
        /**
         * Writes first, second, third and fourth in that order; traced from addMerge(1, 2, 3, 4),
         * the output holds 1, 4, 2, 3.
         */
        void write(final IEndianWriter writer) throws IOException {
            writer.writeShort(this.first);
            writer.writeShort(this.second);
            writer.writeShort(this.third);
            writer.writeShort(this.fourth);
        }
    }
}
