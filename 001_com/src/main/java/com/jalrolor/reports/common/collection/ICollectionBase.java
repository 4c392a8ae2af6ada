package com.jalrolor.reports.common.collection;

import java.util.Collection;

/**
 * Collection with indexed access and name lookup; CollectionBase throws
 * UnsupportedOperationException from both name methods.
 */
public interface ICollectionBase extends Collection, Cloneable 
{
    Object remove(int index);
    Object clone() throws CloneNotSupportedException;
    Object get(int index);
    /**
     * Finds an item in the collection by name.
     * 
     * @param theName The name of the item to find
     * @return The item, null if not found.
     */
    Object getByName(String theName);
    /**
     * Returns the removed item, or null.
     */
    Object removeByName(String theName);
}
