package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.collection.ICollectionBase;

/**
 * Getter interface for objects that are named and can provide descriptors.
 */
public interface NamedItem extends QueryObject
{
    /**
     * <code>getDisplayName</code> returns the name of the item, for display to the user.
     * 
     */
    String getDisplayName();

    /**
     * <code>getDescriptor</code> returns a descriptor for this item.
     * 
     */
    ICollectionBase getDescriptor();
}
