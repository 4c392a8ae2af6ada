/*
 * Holds rowsets in a base collection that admits only IRowset objects and finds one by name with a
 * case-insensitive linear scan.
 */
package com.dranetor.reports.queryengine.collections;

import com.dranetor.reports.common.collection.CollectionBase;
import com.dranetor.reports.queryengine.IRowset;

import java.util.Iterator;

public class Rowsets extends CollectionBase<IRowset> {
    public Rowsets() {
    }

    @Override
    protected boolean isValidObjectType(Object object) {
        return object instanceof IRowset;
    }

    /**
     * Returns the first match or null; a null name throws at equalsIgnoreCase unless the
     * collection is empty.
     */
    public IRowset get(String name) {
        Iterator<IRowset> iterator = this.iterator();
        while (iterator.hasNext()) {
            IRowset rowset = iterator.next();
            if (name.equalsIgnoreCase(rowset.getName())) {
                return rowset;
            }
        }
        return null;
    }
}
