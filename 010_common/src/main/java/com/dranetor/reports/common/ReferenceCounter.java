/*
 * Counts nested users of a Lifecycle through the Stepper methods. reset increments and starts it
 * for the first user; advance decrements and stops it when the last leaves.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.diagnostics.Assertions;

public final class ReferenceCounter
  implements Stepper
{
    private int count;

    private Lifecycle lifecycle;

    public ReferenceCounter(Lifecycle lifecycle)
    {
        this.lifecycle = lifecycle;
    }

    public synchronized void reset()
    {
        if (++this.count == 1 && this.lifecycle != null)
        {
            this.lifecycle.start();
        }
    }

    public synchronized void advance()
    {
        // advance without a matching reset fails this check.
        Assertions.check(this.count > 0);
        if (--this.count == 0 && this.lifecycle != null)
        {
            this.lifecycle.stop();
        }
    }

    public int getIndex()
    {
        return this.count;
    }
}
