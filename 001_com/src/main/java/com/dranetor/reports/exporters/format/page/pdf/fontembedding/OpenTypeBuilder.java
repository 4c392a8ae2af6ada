/*
 * Builds an OpenType font file in a byte buffer. The constructor writes the header and a zeroed
 * table directory sized for the expected table count. The caller then writes each table's bytes to
 * getOutputStream() and calls endTable() with that table's tag. endTable() records where each
 * table starts and how long it is, and remembers where the head table's checksum adjustment lies.
 * toByteArray() works on a copy of the buffer: it fixes the header counts, fills in the sorted
 * directory records with per-table checksums, and stores the whole-file adjustment.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.Fixed;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedLong;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedShort;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Assembles an OpenType file in memory. The header and a zeroed table directory come first, tables
 * are appended after them, and toByteArray() fills in the directory.
 */
public class OpenTypeBuilder
{
    protected ByteArrayOutputStream buffer;

    protected short tableCount;
    protected TableRecord[] tables;
    protected int tablesWritten;
    protected int currentOffset, headOffset;

    public OpenTypeBuilder(short tableCount)
    {
        buffer = new ByteArrayOutputStream();

        this.tableCount = tableCount;
        tables = new TableRecord[tableCount];
        tablesWritten = 0;

        headOffset = 0;

        // Write the header to set the offset
        writeHeader();
        // Tables start after the 12-byte header and 16 bytes per reserved record, so a tableCount
        // of 9 gives 156.
        currentOffset = buffer.size();
    }

    protected void writeHeader()
    {
        // Calculate the search range parameters
        short log = 0;
        // Doubles base until it exceeds tableCount. For 9 the loop ends at base 16 with log 4,
        // giving entrySelector 3, searchRange 8 (written times 16 as 128) and rangeShift 144 - 128
        // = 16.
        short base = 1;
        while (base <= tableCount)
        {
            base <<= 1;
            log++;
        }
        short entrySelector = (short)(log - 1);
        short searchRange = (short)(base >> 1);
        int rangeShift = (tableCount << 4) - (searchRange << 4);

        try
        {
            Fixed.write(0x00010000, buffer);
            UnsignedShort.writeShort(tableCount, buffer);
            UnsignedShort.writeShort(UnsignedShort.toShort(searchRange << 4), buffer);
            UnsignedShort.writeShort(UnsignedShort.toShort((int) entrySelector), buffer);
            UnsignedShort.writeShort(UnsignedShort.toShort(rangeShift), buffer);
            // Reserve space for the table records;
            for (int i = 0; i < tableCount; i++)
            {
                // Each record holds a tag, checksum, offset and length; all stay zero until
                // toByteArray() overwrites them.
                UnsignedLong.write(UnsignedLong.toInt(0L), buffer);
                UnsignedLong.write(UnsignedLong.toInt(0L), buffer);
                UnsignedLong.write(UnsignedLong.toInt(0L), buffer);
                UnsignedLong.write(UnsignedLong.toInt(0L), buffer);
            }
        }
        catch (IOException e)
        {
        }
    }

    /**
     * A table's bytes must be written here before its endTable() call, which measures them from
     * currentOffset.
     */
    public OutputStream getOutputStream()
    {
        return buffer;
    }

    public void endTable(int tag)
    {
        assert(tablesWritten <= tableCount);

        // Create a record for the previous table
        tables[tablesWritten] = new TableRecord();
        tables[tablesWritten].tag = tag;
        tables[tablesWritten].offset = currentOffset;
        tables[tablesWritten].length = buffer.size() - currentOffset;

        // The recorded length excludes this padding, which aligns the next table to four bytes: a
        // size of 13 gets 3 zero bytes, while an already aligned size gets 4.
        int padBytes = 4 - (buffer.size() % 4);
        for (int i = 0; i < padBytes; i++)
        {
            buffer.write(0);
        }

        // 'head' table tag
        if (tag == 1751474532)
        {
            // The checksum adjustment field sits 8 bytes into the head table; toByteArray() zeroes
            // it first and fills it last.
            headOffset = currentOffset + 8;
        }

        currentOffset = buffer.size();
        tablesWritten++;
    }

    public byte[] toByteArray()
    {
        assert(tablesWritten == tableCount);

        byte[] bytes = buffer.toByteArray();
        // The adjustment must be zero while the whole-file checksum below is summed.
        UnsignedLong.writeAt(UnsignedLong.toInt(0L), bytes, headOffset);

        // Set the correct table count (now we have finished):
        ArrayList list = new ArrayList();
        // Drops the slots of tables that were never ended.
        for (int i = 0; i < tables.length; i++)
        {
            if (tables[i] != null)
            {
                list.add(tables[i]);
            }
        }
        tables = (TableRecord[])list.toArray(new TableRecord[list.size()]);
        tableCount = (short)tables.length;
        // Rewrite the table count and search fields in the header for the final table count
        ByteArrayOutputStream saved = buffer;
        buffer = new ByteArrayOutputStream();
        writeHeader();
        // Only bytes 4 to 11 (the table count and the three search fields) come from the rebuilt
        // header, so the directory space reserved by the constructor keeps its size.
        System.arraycopy(buffer.toByteArray(), 4, bytes, 4, 8);
        buffer = saved;

        // Records are written in ascending tag order.
        Arrays.sort(tables);
        // calculate the checksum for each table (that was written already)
        for (int i = 0; i < tableCount; i++)
        {
            tables[i].checksum = calculateChecksum(bytes, tables[i].offset, tables[i].length);
            tables[i].writeRecord(bytes, 12 + (i << 4));
        }

        // Store the magic constant minus the whole-file checksum in the head table
        UnsignedLong.writeAt(
            UnsignedLong.toInt((0xB1B0AFBAL - calculateChecksum(bytes, 0, bytes.length)) & 0xFFFFFFFFL),
            bytes, headOffset);

        return bytes;
    }

    /**
     * Sums the data as 32-bit words read with UnsignedLong.readAt. A tail of 1 to 3 bytes is
     * copied into a zeroed 4-byte buffer, so a length of 6 adds one word plus two bytes followed
     * by two zeros. The result is kept to 32 bits.
     */
    public long calculateChecksum(byte[] bytes, long offset, long length)
    {
        long checksum = 0L;

        for (; length >= 4; length -= 4, offset += 4)
        {
            checksum += UnsignedLong.readAt(bytes, (int)offset);
        }
        if (length > 0)
        {
            byte[] buf = new byte[4];
            System.arraycopy(bytes, (int)offset, buf, 0, (int)length);
            checksum += UnsignedLong.readAt(buf, 0);
        }

        return checksum & 0xFFFFFFFFL;
    }

    private static class TableRecord implements Comparable
    {
        static final int RECORD_SIZE = 16;

        int tag;
        long checksum;
        long offset;
        long length;

        public int compareTo(TableRecord record)
        {
            return tag - record.tag;
        }

        /**
         * Writes the 16-byte directory entry at the given offset: tag, checksum, offset and
         * length, 4 bytes each.
         */
        public void writeRecord(byte[] bytes, int offset)
        {
            UnsignedLong.writeAt(tag, bytes, offset);
            UnsignedLong.writeAt(UnsignedLong.toInt(checksum), bytes, offset + 4);
            UnsignedLong.writeAt(UnsignedLong.toInt(this.offset), bytes, offset + 8);
            UnsignedLong.writeAt(UnsignedLong.toInt(length), bytes, offset + 12);
        }

		@Override
		public int compareTo(Object o)
		{
			return compareTo((TableRecord)o);
		}
    }

    protected static final int headerSize = 8;
	
}
