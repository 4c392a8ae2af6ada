package com.dranetor.reports.queryengine.metadata;

import com.dranetor.reports.common.collection.TypedCollection;
import com.dranetor.reports.queryengine.CriteriaNode;

/**
 * Collection class storing <code>CriteriaNode</code> objects.
 */
public class QueryItemCollection extends TypedCollection {
    /**
     * Only CriteriaNode instances pass this type check.
     */
    protected boolean matchesType(Object item) {
        return ( item instanceof CriteriaNode );
    }
}
