package com.dranetor.reports.queryengine.metadata;

import com.dranetor.reports.common.collection.TypedCollection;
import com.dranetor.reports.queryengine.QueryObject;

/**
 * Collection class storing objects that are <code>QueryObject</code>s.
 */
public class ResultList extends TypedCollection {
    /**
     * Only QueryObject instances pass this type check.
     */
    protected boolean matchesType(Object item) {
        return (item instanceof QueryObject);
    }
}
