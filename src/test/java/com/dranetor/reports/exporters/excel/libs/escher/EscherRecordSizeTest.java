/*
 * Checks that Escher records write exactly the byte count that getTotalSize reports, for a drawing
 * group, a header with shape properties, a shape record and a property table with complex data. It
 * also checks how the shape record packs version, instance and type into its first word.
 */
package com.dranetor.reports.exporters.excel.libs.escher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.reports.common.io.EndianWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

/**
 * Escher record lengths are computed from the records' sizes, so every record must write exactly
 * getTotalSize() bytes, header included.
 */
class EscherRecordSizeTest
{
    /**
     * Writes the record, header included, into memory and detaches the writer before the bytes are
     * read.
     */
    private static byte[] written(EscherRecord record) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        EndianWriter writer = new EndianWriter(bytes);
        record.write(writer, true);
        writer.detach();
        return bytes.toByteArray();
    }

    @Test
    void drawingRecordsWriteTheirSize() throws IOException
    {
        DrawingGroupRecord drawing = new DrawingGroupRecord(1);
        drawing.setShapeCount(2);
        drawing.setMaxShapeId(1025);
        assertEquals(drawing.getTotalSize(), written(drawing).length);

        EscherRecordHeader options = new EscherRecordHeader();
        options.setShapeProperty(1, 3);
        options.setShapeProperty(2, 5);
        assertEquals(8, options.totalShapeCount());
        assertEquals(options.getTotalSize(), written(options).length);

        EscherShapeRecord shape = new EscherShapeRecord();
        shape.setSpid(1026);
        shape.setShapeType(MSOShapeType.msoPictureFrame);
        assertEquals(shape.getTotalSize(), written(shape).length);
        assertEquals(MSOShapeType.msoPictureFrame, shape.getShapeType());
    }

    @Test
    void propertyTableCountsComplexData() throws IOException
    {
        EscherPropertyTable table = new EscherPropertyTable();
        table.addProperty((short) 448, 0x123456L);
        table.addProperty((short) 898, new byte[] {1, 2, 3, 4, 5});
        // An 8-byte header, 6 bytes per property for its id and value, and the 5 bytes of complex
        // data: 8 + 12 + 5 = 25.
        assertEquals(8 + 2 * 6 + 5, table.getTotalSize());
        assertEquals(table.getTotalSize(), written(table).length);
    }

    @Test
    void recordHeaderPacksVersionInstanceAndType() throws IOException
    {
        EscherShapeRecord shape = new EscherShapeRecord();
        shape.setShapeType(MSOShapeType.msoPictureFrame);
        byte[] b = written(shape);
        // little-endian: version 2 | instance 75 << 4, then type 0xF00A, then the body length 8
        int word = (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
        assertEquals(2 | 75 << 4 | 0xF00A << 16, word);
        // The low byte of the 32-bit body length that follows the first word.
        assertEquals(8, b[4]);
    }
}
