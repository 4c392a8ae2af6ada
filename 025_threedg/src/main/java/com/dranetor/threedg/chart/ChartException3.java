/*
 * Checked exception for chart code; each constructor passes its message and cause straight through
 * to Exception and adds no state.
 */
package com.dranetor.threedg.chart;

public class ChartException3
    extends Exception
{
    public ChartException3()
    {
    }

    public ChartException3(final String message)
    {
        super(message);
    }

    public ChartException3(final String message, final Throwable cause)
    {
        super(message, cause);
    }

    public ChartException3(final Throwable cause)
    {
        super(cause);
    }
}
