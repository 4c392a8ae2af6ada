package com.torvevia.visualization.feed;

import com.torvevia.visualization.feed.definition.FeedDef;

/**
 * Links the feeds of a graphic to their owner: a feed reports its changes here and asks how many
 * feeds of a definition are allowed.
 */
public interface IFeedMediator
{
    void notifyFeedAdded(Feed feed);

    void notifyFeedRemoved(Feed feed);

    void notifyFeedUpdated(Feed feed);

    void notifyDataDescriptorUpdated();

    /**
     * Returns true if nFeedCount feeds of the given feed definition are allowed.
     */
    boolean checkRestrictions(int nFeedCount, String feedDefId);

    int getMaxOccurence(FeedDef feed);

    int getMinOccurence(FeedDef feed);
}
