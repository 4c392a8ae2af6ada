package com.torvevia.visualization.dataexchange.data.graph;

import com.torvevia.visualization.dataexchange.common.DataType;
import com.torvevia.visualization.formatting.IFormatter;

import java.util.Properties;

/**
 * A node of an axis graph: a label value of one dimension, with its index and level.
 */
public interface INode
{
    int getAbsoluteIndex();

    DataType getDataType();

    int getDimensionIndex();

    String getFormattedValue(IFormatter formatter);

    Properties getProperties();

    Object getValue();

    int getDimensionBasedLevel();
}
