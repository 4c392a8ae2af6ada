package com.torvevia.visualization.dataexchange.callbacks;

import com.torvevia.visualization.dataexchange.data.DataRange;
import com.torvevia.visualization.dataexchange.data.DatasetAdapter;

/**
 * Makes the labels iterator of a dimension of an axis of a dataset, over a range of labels, down
 * to a level and with or without the dimension's filter.
 */
public interface IDimensionLabelsIteratorFactory
{
    IDimensionLabelsIterator newInstance(DatasetAdapter dataset, int axisIndex, int dimIndex, DataRange range);

    IDimensionLabelsIterator newInstance(DatasetAdapter dataset, int axisIndex, int dimIndex, DataRange range, int maxLevel);

    IDimensionLabelsIterator newInstance(DatasetAdapter dataset, int axisIndex, int dimIndex, DataRange range, int maxLevel, boolean hasDimFilter);
}
