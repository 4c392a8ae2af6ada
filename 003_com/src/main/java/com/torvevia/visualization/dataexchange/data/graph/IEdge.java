package com.torvevia.visualization.dataexchange.data.graph;

import java.util.Properties;

/**
 * An edge of an axis graph between two nodes, with its properties and the index of the relation
 * it stands for.
 */
public interface IEdge
{
    Properties getProperties();

    int getRelationIndex();
}
