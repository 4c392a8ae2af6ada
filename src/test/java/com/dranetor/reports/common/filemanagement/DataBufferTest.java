/*
 * Checks that a data buffer of fixed capacity reads mixed values back in the order they were
 * written after a seek to 0. It also checks that a write that does not fit throws
 * InsufficientCapacityException and leaves the position where it was.
 */
package com.dranetor.reports.common.filemanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class DataBufferTest {

    @Test
    void valuesWrittenThroughTheBufferReadBackInOrder() throws Exception {
        IDataBuffer buffer = DataBuffer.createBuffer(64);
        // writeLongUTF and writeString are called on the concrete class, hence the cast.
        DataBuffer db = (DataBuffer) buffer;
        db.writeLongUTF("na\u00efve \u20ac");
        buffer.writeInt(7);
        db.writeString("ab");
        buffer.writeUTF("\u00e9t\u00e9");
        buffer.writeShort(-2);

        buffer.seek(0);
        assertEquals("na\u00efve \u20ac", db.readLongUTF());
        assertEquals(7, buffer.readInt());
        assertEquals("ab", db.readString());
        assertEquals("\u00e9t\u00e9", buffer.readUTF());
        assertEquals(-2, buffer.readShort());
    }

    @Test
    void writesBeyondTheCapacityFailAndLeaveThePositionAlone() throws Exception {
        IDataBuffer buffer = DataBuffer.createBuffer(8);
        buffer.writeInt(1);
        // 4 of the 8 bytes are in use and a long needs 8, so this write is refused.
        assertThrows(InsufficientCapacityException.class, () -> buffer.writeLong(2L));
        assertThrows(InsufficientCapacityException.class, () -> ((DataBuffer) buffer).writeLongUTF("xy"));
        // Neither refused write moved the pointer past the first int.
        assertEquals(4, buffer.getFilePointer());
        buffer.writeInt(3);
        // After two ints all 8 bytes are used, so not even one more byte fits.
        assertEquals(false, buffer.fits(1));
    }
}
