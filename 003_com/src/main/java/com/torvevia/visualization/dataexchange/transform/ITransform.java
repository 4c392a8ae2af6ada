package com.torvevia.visualization.dataexchange.transform;

import com.torvevia.visualization.dataexchange.DataHolder;

/**
 * A transformation of chart data (projection, sort, group by): its type, its mode, and transform,
 * which returns the transformed data.
 */
public interface ITransform
{
    int getTransformType();

    int getTransformMode();

    DataHolder transform(DataHolder aDataHolder);
}
