/*
 * Checks that a record obtained with one tag, pushed and popped, then obtained again with another
 * tag reports the new tag.
 */
package com.jalrolor.reports.common.archive;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class InputRecordArchiveTest
{
    @Test
    void reusedRecordTakesTheRequestedTag()
    {
        // An empty stream is enough, since nothing is read.
        InputRecordArchive archive = new TslvInputRecordArchive(new ByteArrayInputStream(new byte[0]), 1);
        archive.pushRecord(archive.obtainTslvRecord(5));
        archive.popRecord();

        assertEquals(9, archive.obtainTslvRecord(9).getValue());
    }
}
