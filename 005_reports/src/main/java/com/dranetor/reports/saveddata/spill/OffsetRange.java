/*
 * Immutable pair of int bounds, set once by a package-private constructor.
 */
package com.dranetor.reports.saveddata.spill;

public class OffsetRange
{

    OffsetRange(int i, int j)
    {
        lowerBound = i;
        upperBound = j;
    }

    public final int lowerBound;
    public final int upperBound;
}
