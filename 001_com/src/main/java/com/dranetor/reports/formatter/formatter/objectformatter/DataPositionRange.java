package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.dataengine.DataPosition;

/**
 * The stretch of report data a row or column formatter covers, from a start to an end data
 * position (a null end leaves the range open).
 */
class DataPositionRange
{
    private final DataPosition startPosition;

    private final DataPosition endPosition;

    DataPositionRange(DataPosition startPosition, DataPosition endPosition)
    {
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }

    DataPosition getStartPosition()
    {
        return startPosition;
    }

    DataPosition getEndPosition()
    {
        return endPosition;
    }
}
