/*
 * Checks that fromName returns the RUNNING_SUM constant for its own toString text and
 * RUNNING_COUNT for the name RunningCount, compared by identity.
 */
package com.torvevia.reports.datainterface;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class SummaryOperationTest
{
    @Test
    void runningTotalsAreFoundByName()
    {
        assertSame(SummaryOperation.RUNNING_SUM, SummaryOperation.fromName(SummaryOperation.RUNNING_SUM.toString()));
        assertSame(SummaryOperation.RUNNING_COUNT, SummaryOperation.fromName("RunningCount"));
    }
}
