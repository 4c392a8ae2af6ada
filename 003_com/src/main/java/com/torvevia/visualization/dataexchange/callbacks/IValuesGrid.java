package com.torvevia.visualization.dataexchange.callbacks;

import com.torvevia.visualization.formatting.INumericFormatter;

/**
 * The values of a measure on a grid of up to three axes: one value, one serie (all values for
 * given x and y) and their formatted text.
 */
public interface IValuesGrid
{
    double valueAt(int x, int y, int z);

    double[] getSerie(int x, int y);

    int getSeriesCount();

    String formattedValueAt(int x, int y, int z, INumericFormatter formatter);

    String[] getFormattedSerie(int x, int y, INumericFormatter formatter);
}
