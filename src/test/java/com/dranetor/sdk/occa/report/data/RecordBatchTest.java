/*
 * Checks record batches: cloning an empty one, comparing content record by record, and a read-only
 * cursor that stops on the last record when asked to move past the end.
 */
package com.dranetor.sdk.occa.report.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RecordBatchTest {

    /**
     * Builds one single-column record per value: addRecord appends an empty record, which is then
     * reached at index count minus one.
     */
    private static RecordBatch batchOf(String... values) {
        RecordBatch batch = new RecordBatch();
        for (String value : values) {
            batch.addRecord();
            batch.getRecord(batch.getRecordCount() - 1).add(value);
        }
        return batch;
    }

    @Test
    void anEmptyBatchClonesToAnEmptyBatch() {
        RecordBatch copy = (RecordBatch) batchOf().clone(true);
        assertEquals(0, copy.getRecordCount());
    }

    @Test
    void batchesWhoseFirstRecordsDifferDoNotHaveTheSameContent() {
        RecordBatch first = batchOf("North", "South");
        RecordBatch second = batchOf("West", "South");
        assertFalse(first.hasContent(second));
        assertTrue(first.hasContent(batchOf("North", "South")));
    }

    @Test
    void movingPastTheEndLandsOnTheLastRecord() throws Exception {
        ICursor cursor = batchOf("North", "South", "West").createCursor(CursorType.readOnly, 0);
        cursor.moveFirst();
        assertFalse(cursor.moveTo(10));
        // Record numbers are zero-based, so 2 is the third and last record.
        assertEquals(2, cursor.getCurrentRecordNumber());
        assertEquals("West", cursor.getCurrentRecord().get(0));
    }
}
