package com.dranetor.reports.queryengine.collections;

import com.dranetor.reports.common.collection.CollectionBase;
import com.dranetor.reports.queryengine.IQEBase;

public class QEObjects<T extends IQEBase> extends CollectionBase<T>
{
    /**
     * Overridden to ensure that only {@link IQEBase}derivations are added.
     * 
     * @param object the object type to check for validity
     * @return true if object is of type {@link IQEBase}or derivations, otherwise false
     */
    @Override
    protected boolean isValidObjectType(Object object)
    {
        // The check is on IQEBase, not T, so any IQEBase is accepted whatever the type argument
        // is.
        return object instanceof IQEBase;
    }
}
