/*
 * Checks that stopping and starting a repeating timer inside one synchronized block leaves one
 * thread delivering its action events, by collecting the firing threads during a second after the
 * restart.
 */
package com.dranetor.threedg.pfj.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.Test;

class RepeatingTimerTest
{
    @Test
    void restartedTimerFiresFromOneThreadOnly() throws Exception
    {
        RepeatingTimer timer = new RepeatingTimer(50, true);
        Set<Thread> firing = Collections.synchronizedSet(new HashSet<Thread>());
        timer.addActionListener(e -> firing.add(Thread.currentThread()));
        timer.start();
        Thread.sleep(200);
        // Restart in one step, as a caller holding the timer's lock would.
        synchronized (timer) {
            timer.stop();
            timer.start();
        }
        // Clearing here drops threads seen before the restart, so only threads that fire
        // afterwards are counted.
        firing.clear();
        Thread.sleep(1000);
        timer.stop();
        assertEquals(1, firing.size());
    }
}
