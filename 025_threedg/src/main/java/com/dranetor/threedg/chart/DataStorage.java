package com.dranetor.threedg.chart;

/**
 * Chart data kept as a grid of cells addressed by category and series.
 */
public interface DataStorage extends Assignable
{
    /**
     * Replaces this storage's contents with those of source.
     */
    void copyFrom(DataStorage source);

    /**
     * Assigning a storage copies it through copyFrom; any other argument throws
     * ClassCastException.
     */
    default void assign(Assignable assignFrom)
    {
        copyFrom((DataStorage)assignFrom);
    }
}
