package com.torvevia.visualization.dataexchange.callbacks;

import com.torvevia.visualization.dataexchange.common.DataType;
import com.torvevia.visualization.formatting.IFormatter;

import java.util.Properties;

/**
 * One label of a dimension as an iterator hands it out: its value and type, its level and
 * position in the dimension, the range of leaf indexes it spans, its parent, and the iterator over
 * the labels of the next stacked dimension below it.
 */
public interface IMember
{
    Object getValue();

    DataType getDataType();

    int getLevel();

    int getDimensionIndex();

    int getStartIndex();

    int getIndexRange();

    boolean isLeaf();

    IDimensionLabelsIterator getNextStackedDimensionIterator();

    IMember getParentMember();

    Properties getProperties();

    void setIndexRange(int indexRange);

    void setStartIndex(int startIndex);

    String getFormattedValue(IFormatter formatter);

    Object getArrayValueImpl();
}
