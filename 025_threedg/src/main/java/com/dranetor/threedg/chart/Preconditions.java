/*
 * Static guards for the chart code: boolean checks throw ChartException, but the null checks throw
 * a plain NullPointerException instead.
 */
package com.dranetor.threedg.chart;

/**
 * Checks of the chart code: a check that does not hold throws a ChartException.
 */
public final class Preconditions
{
    private Preconditions()
    {
    }

    public static void check(boolean condition)
    {
        if(!condition)
            throw new ChartException("Chart check failed");
    }

    /**
     * The message follows a colon, so check(false, "x") throws "Chart check failed: x".
     */
    public static void check(boolean condition, String message)
    {
        if(!condition)
            throw new ChartException("Chart check failed: " + message);
    }

    /**
     * Delegates to check, so it throws ChartException rather than AssertionError, whether or not
     * JVM assertions are enabled.
     */
    public static void assertTrue(boolean condition)
    {
        check(condition);
    }

    public static void assertNotNull(Object value, String message)
    {
        if(value == null)
            throw new NullPointerException(message);
    }

    public static void checkNotNull(Object value)
    {
        if(value == null)
            throw new NullPointerException();
    }
}
