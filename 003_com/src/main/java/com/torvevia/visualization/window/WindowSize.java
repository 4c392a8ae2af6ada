package com.torvevia.visualization.window;

import com.torvevia.visualization.dataexchange.definition.DatasetDescriptor;

/**
 * The size of a data window: the count of labels shown on each axis and the count of measures, a
 * count of -3 standing for the full range. The dataset is the one whose measures are counted; it
 * is null for a full measure range.
 */
public class WindowSize
{
    private final int[] countByAxis_;
    private final int measureCount_;
    private final DatasetDescriptor dataset_;

    public WindowSize(int[] countByAxis, int measureCount, DatasetDescriptor dataset)
    {
        countByAxis_ = countByAxis;
        measureCount_ = measureCount;
        dataset_ = dataset;
    }

    public int[] getCountByAxis()
    {
        return countByAxis_;
    }

    public int getMeasureCount()
    {
        return measureCount_;
    }

    public DatasetDescriptor getDataset()
    {
        return dataset_;
    }
}
