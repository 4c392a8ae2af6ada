/*
 * Gives IValuesGrid access to a DoubleValueData's array, taking the array reference and the
 * cardinality once, at construction. Each method casts the array according to the cardinality and
 * ignores index arguments beyond it. The formatted variants run a shared formatter under a lock on
 * it, with one format/out pair per value.
 */
package com.torvevia.visualization.dataexchange.data.impl;

import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;
import com.torvevia.visualization.dataexchange.callbacks.IValuesGrid;
import com.torvevia.visualization.formatting.INumericFormatter;

/**
 * An IValuesGrid implementation for a DoubleValueData
 */
public class MeasureValuesGridImpl implements IValuesGrid
{
    /**
     * The same array as the data object, so element changes show here. A later setValues on the
     * data stores a new array, and that one is not seen here.
     */
    private Object values_;
    private int cardinality_;

    public MeasureValuesGridImpl(DoubleValueData data)
    {
        values_ = data.getValues();
        cardinality_ = data.getCardinality();
    }

    /**
     * With cardinality 2, valueAt(1, 2, 9) returns values[1][2] and z is ignored. Out-of-range
     * indexes throw ArrayIndexOutOfBoundsException.
     */
    public double valueAt(int x, int y, int z)
    {
        if (cardinality_ == 1)
        {
            return ((double[]) values_)[x];
        }
        else
        if (cardinality_ == 2)
        {
            return ((double[][]) values_)[x][y];
        }
        else
        if (cardinality_ == 3)
        {
            return ((double[][][]) values_)[x][y][z];
        }
        else
        {
            throw new VisualizationRuntimeException("VIZ_00022_ERR_IMPROPER_CARDINALITY");
        }
    }

    /**
     * Returns the stored row itself, not a copy; for cardinality 1 the whole array comes back
     * whatever x and y are.
     */
    public double[] getSerie(int x, int y)
    {
        if (cardinality_ == 1)
        {
            return (double[]) values_;
        }
        else
        if (cardinality_ == 2)
        {
            return ((double[][]) values_)[x];
        }
        else
        if (cardinality_ == 3)
        {
            return ((double[][][]) values_)[x][y];
        }
        else
        {
            throw new VisualizationRuntimeException("VIZ_00022_ERR_IMPROPER_CARDINALITY");
        }
    }

    /**
     * Counts only the outer level: a 2x3x4 array gives 2.
     */
    public int getSeriesCount()
    {
        if (cardinality_ == 1)
        {
            return 1;
        }
        else
        if (cardinality_ == 2)
        {
            return ((double[][]) values_).length;
        }
        else
        if (cardinality_ == 3)
        {
            return ((double[][][]) values_).length;
        }
        else
        {
            throw new VisualizationRuntimeException("VIZ_00022_ERR_IMPROPER_CARDINALITY");
        }
    }

    /**
     * If no cardinality matches, control leaves the synchronized block, so the exception is thrown
     * after the lock is released.
     */
    public String formattedValueAt(int x, int y, int z, INumericFormatter formatter)
    {
        // Locks on the formatter to keep its format/out pair together for this value.
        synchronized (formatter)
        {
            if (cardinality_ == 1)
            {
                formatter.format(((double[]) values_)[x]);
                return formatter.out();
            }
            if (cardinality_ == 2)
            {
                formatter.format(((double[][]) values_)[x][y]);
                return formatter.out();
            }
            if (cardinality_ == 3)
            {
                formatter.format(((double[][][]) values_)[x][y][z]);
                return formatter.out();
            }
        }
        throw new VisualizationRuntimeException("VIZ_00022_ERR_IMPROPER_CARDINALITY");
    }

    /**
     * Synchronized on the formatter so that its format/out pairs do not interleave with those of
     * another caller sharing it.
     */
    private String[] getFormattedArray(double[] values, INumericFormatter formatter)
    {
        // The result has the same length as the input, with each string at the index of its value.
        String[] valFormatted = new String[values.length];
        synchronized (formatter)
        {
            for (int i = 0; i < values.length; i++)
            {
                formatter.format(values[i]);
                valFormatted[i] = formatter.out();
            }
        }
        return valFormatted;
    }

    /* (non-Javadoc)
     * @see com.torvevia.visualization.dataexchange.callbacks.IValuesGrid#getFormattedSerie(int, int, com.torvevia.visualization.formatting.INumericFormatter)
     */
    public String[] getFormattedSerie(int x, int y, INumericFormatter formatter)
    {
        // Picks the series the same way as getSerie, then formats each of its values in order.
        if (cardinality_ == 1)
        {
            return getFormattedArray((double[]) values_, formatter);
        }
        if (cardinality_ == 2)
        {
            return getFormattedArray(((double[][]) values_)[x], formatter);
        }
        if (cardinality_ == 3)
        {
            return getFormattedArray(((double[][][]) values_)[x][y], formatter);
        }
        throw new VisualizationRuntimeException("VIZ_00022_ERR_IMPROPER_CARDINALITY");
    }
}
