package com.dranetor.reports.queryengine.collections;

import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.queryengine.IProperty;
import com.dranetor.reports.queryengine.Session;

/**
 * The <code>IProperties</code> interface is a collection of
 * {@link com.dranetor.reports.queryengine.IProperty IProperty} objects.
 * 
 */
public interface IProperties extends ICollectionBase<IProperty> {
    /**
     * It returns a string representation.
     * 
     * @return String representation of the object.
     */
    public String toString();

    /**
     * Sets the property with the given key.
     * 
     * @param key
     *            Name of the property to be set
     * @param session
     *            Session used when setting the property
     */
    public void setProperty(final String key, final Session session);

    /**
     * Checks whether a property with the given key exists.
     * 
     * @param key
     *            Name of the property
     * @return true if it exists, false otherwise
     */
    public boolean hasProperty(final String key);
}
