package com.torvevia.visualization.graphic;

import com.torvevia.visualization.feed.definition.FeedDef;

/**
 * Bounds a public graphic puts on the count of one feed of its graphic definition.
 */
public class FeedRestriction
{
    private final String id_;
    private final int min_;
    private final int max_;

    /**
     * @param feedId the id of the feed restricted
     * @param min the minimum count
     * @param max the maximum count; an infinite bound becomes FeedDef.UNBOUND
     */
    public FeedRestriction( String feedId, double min, double max )
    {
        id_ = feedId;
        min_ = FeedDef.minFromXmlDouble( min );
        max_ = FeedDef.maxFromXmlDouble( max );
    }

    public String getId()
    {
        return id_;
    }

    public int getMin()
    {
        return min_;
    }

    public int getMax()
    {
        return max_;
    }
}
