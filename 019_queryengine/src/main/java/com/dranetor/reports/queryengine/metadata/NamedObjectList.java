/*
 * Holds IRowset objects and finds one of them by name.
 */
package com.dranetor.reports.queryengine.metadata;

import com.dranetor.reports.common.collection.CollectionBase;
import com.dranetor.reports.queryengine.IRowset;

import java.util.Iterator;

public class NamedObjectList extends CollectionBase
{
	protected boolean isValidObjectType(Object value)	{
		return (value instanceof IRowset);
	}

    /**
     * Returns the first rowset whose name equals name ignoring case, or null if none does. A null
     * name throws NullPointerException from equalsIgnoreCase once the list is non-empty.
     */
    public Object findByName(String name)
    {
        Iterator enumBody = iterator();
        while (enumBody.hasNext())
        {
            IRowset rowset = (IRowset) enumBody.next();
            if (name.equalsIgnoreCase(rowset.getName()))
                return rowset;
        }
        return null;
    }
}
