package com.dranetor.reports.queryengine.metadata;

import com.dranetor.reports.common.collection.ICollectionBase;

/**
 * Interface representing a collection type that is primed once on-demand
 * for the populating it with objects according to an external source. 
 * 
 *
 */
public interface Resettable extends ICollectionBase {
    /**
     * Clears the internal buffer so that it is populated again on demand.
     */
    public void reset();
}
