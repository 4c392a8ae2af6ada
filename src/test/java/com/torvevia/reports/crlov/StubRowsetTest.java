/*
 * Checks that StubRowset.getLOVRowset on an empty LOVObject returns within ten seconds with a
 * rowset that has no rows.
 */
package com.torvevia.reports.crlov;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.torvevia.lov.ILOVRowset;
import com.torvevia.lov.LOVObject;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class StubRowsetTest
{
    @Test
    void aListWithNoFieldsGivesNoSampleRows()
    {
        // assertTimeoutPreemptively runs the call on another thread and fails the test if it has
        // not returned in ten seconds.
        ILOVRowset rowset = assertTimeoutPreemptively(Duration.ofSeconds(10),
            () -> StubRowset.getLOVRowset(new LOVObject()));
        assertFalse(rowset.next());
    }
}
