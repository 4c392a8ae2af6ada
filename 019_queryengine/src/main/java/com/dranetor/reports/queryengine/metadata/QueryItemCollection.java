/*
 * Collection restricted to CriteriaNode items; isValidObjectType is the only behavior it adds to
 * its base.
 */
package com.dranetor.reports.queryengine.metadata;

import com.dranetor.reports.common.collection.CollectionBase;
import com.dranetor.reports.queryengine.CriteriaNode;

/**
 * Collection class storing <code>CriteriaNode</code> objects.
 */
public class QueryItemCollection extends CollectionBase {
    protected boolean isValidObjectType(Object item) {
        return ( item instanceof CriteriaNode );
    }
}
