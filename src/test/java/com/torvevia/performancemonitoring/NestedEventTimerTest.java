/*
 * Exercises NestedEventTimer with two nested steps. It checks the count per event, that the outer
 * inclusive time covers the inner, that exclusive time is inclusive time minus nested time, and
 * that total time equals the outermost event. Ending events out of order throws, and a disabled
 * timer counts nothing.
 */
package com.torvevia.performancemonitoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.common.CrystalRuntimeException;

import org.junit.jupiter.api.Test;

class NestedEventTimerTest
{
    private enum Step { OUTER, INNER }

    private static NestedEventTimer<Step> enabledTimer()
    {
        NestedEventTimer<Step> timer = new NestedEventTimer<Step>();
        timer.setEnabled(true);
        return timer;
    }

    @Test
    void nestedTimeCountsOnceInTheOuterEvent() throws InterruptedException
    {
        NestedEventTimer<Step> timer = enabledTimer();
        timer.startEvent(Step.OUTER);
        timer.startEvent(Step.INNER);
        // The sleep makes the inner span long enough to measure.
        Thread.sleep(5);
        timer.endEvent(Step.INNER);
        timer.endEvent(Step.OUTER);

        assertEquals(1, timer.getCount(Step.INNER));
        assertEquals(1, timer.getCount(Step.OUTER));
        long outer = timer.getInclusiveTime(Step.OUTER);
        assertTrue(timer.getInclusiveTime(Step.INNER) <= outer);
        // For example, an outer time of 6 and an inner time of 5 leave an exclusive time of 1, so
        // the inner time counts once, inside OUTER.
        assertEquals(outer - timer.getInclusiveTime(Step.INNER), timer.getExclusiveTime(Step.OUTER));
        assertEquals(outer, timer.getTotalTime());
    }

    @Test
    void endingAnEventThatIsNotInnermostIsRejected()
    {
        NestedEventTimer<Step> timer = enabledTimer();
        timer.startEvent(Step.OUTER);
        timer.startEvent(Step.INNER);
        // INNER is still open, so OUTER is not the innermost event.
        assertThrows(CrystalRuntimeException.class, () -> timer.endEvent(Step.OUTER));
    }

    @Test
    void aDisabledTimerRecordsNothing()
    {
        NestedEventTimer<Step> timer = enabledTimer();
        // After disabling, starts and ends record nothing, even though the timer was enabled
        // before.
        timer.setEnabled(false);
        timer.startEvent(Step.OUTER);
        timer.endEvent(Step.OUTER);
        assertEquals(0, timer.getCount(Step.OUTER));
    }
}
