/*
 * Allocates, pushes and pops one record on an archive over an empty stream, then allocates again
 * with a different number to check that the record it returns carries the new number, 9, instead
 * of the earlier 5.
 */
package com.dranetor.reports.common.archive;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class InputRecordArchiveTest
{
    @Test
    void reusedRecordTakesTheRequestedSchemaNumber()
    {
        InputRecordArchive archive = new TslvInputRecordArchive(new ByteArrayInputStream(new byte[0]), 1);
        archive.pushRecord(archive.allocRecord(5));
        archive.popRecord();

        assertEquals(9, archive.allocRecord(9).getValue());
    }
}
