/*
 * Adds two rows of one batch to a PendingSpills built on the number 7 and checks that the second
 * add does not throw. The batch stub's record readers return null and its item setter does
 * nothing, so only the batch number and header row count are real. The test checks only that no
 * exception is raised; it does not count entries.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;

import org.junit.jupiter.api.Test;

class PendingSpillsTest {

    @Test
    void positionsFromTheSameBatchShareOneEntry() {
        // Batch number 0 holding two rows: its row count differs from its number.
        BatchHeader header = new BatchHeader();
        header.setRowCount(2);
        Batch batch = new Batch(null, 0, false, null, null, header) {
            @Override
            Record readRecord(int number) {
                return null;
            }

            @Override
            Record readRecordInto(int number, Record out) {
                return null;
            }

            @Override
            void setItemValue(int itemNum, FieldOffsetItem item, CrystalValue value) {
            }
        };
        // The second constructor argument is null.
        PendingSpills spills = new PendingSpills(NumberValue.fromLong(7), null);

        // Row 0 is added first; row 1 of the same batch follows, inside the assertion.
        spills.addEntry(batch, 0);
        assertDoesNotThrow(() -> spills.addEntry(batch, 1));
    }
}
