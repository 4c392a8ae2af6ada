package com.dranetor.threedg.chart;

/**
 * Sorts an array in place by the keys an IndexLookup gives for each position of a value (0 to
 * 255), least significant position first: values agreeing on positions 0 to length - 1 keep their
 * order.
 */
public final class RadixSorter
{
    private RadixSorter()
    {
    }

    public static void sort(Object[] values, IndexLookup lookup, int length)
    {
        Object[] buffer = new Object[values.length];
        int[] counts = new int[257];
        for (int position = length - 1; position >= 0; position--)
        {
            java.util.Arrays.fill(counts, 0);
            for (int i = 0; i < values.length; i++)
                counts[(lookup.indexOf(values[i], position) & 0xFF) + 1]++;
            for (int k = 1; k < counts.length; k++)
                counts[k] += counts[k - 1];
            for (int i = 0; i < values.length; i++)
                buffer[counts[lookup.indexOf(values[i], position) & 0xFF]++] = values[i];
            System.arraycopy(buffer, 0, values, 0, values.length);
        }
    }
}
