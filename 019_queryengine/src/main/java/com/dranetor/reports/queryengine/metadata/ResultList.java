/*
 * Collection restricted to QueryObject items; the type check in isValidObjectType is all it adds
 * to its base.
 */
package com.dranetor.reports.queryengine.metadata;

import com.dranetor.reports.common.collection.CollectionBase;
import com.dranetor.reports.queryengine.QueryObject;

/**
 * Collection class storing objects that are <code>QueryObject</code>s.
 */
public class ResultList extends CollectionBase {
    protected boolean isValidObjectType(Object item) {
        return (item instanceof QueryObject);
    }
}
