package com.torvevia.visualization.dataexchange.callbacks;

/**
 * Iterates over the labels (members) of one dimension of an analysis axis. Iterators of stacked
 * dimensions are chained as parent and child.
 */
public interface IDimensionLabelsIterator
{
    boolean hasNext();

    IMember next();

    IMember[] nextLeaf();

    boolean hasLeaves();

    void reset();

    int getAbsoluteIndex();

    int getDimensionIndex();

    int getAxisIndex();

    IDimensionLabelsIterator getChildDimensionLabelsIterator();

    IDimensionLabelsIterator getParentDimensionLabelsIterator();

    void setParentDimensionLabelsIterator(IDimensionLabelsIterator aIterator);

    /**
     * Returns an iterator over the labels from startIndex on, range labels long.
     */
    IDimensionLabelsIterator createFramedIterator(int startIndex, int range);
}
