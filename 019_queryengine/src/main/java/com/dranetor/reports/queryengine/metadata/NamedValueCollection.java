/*
 * Holds ExpressionValue items, rejecting every other type, and keys each one by its expression
 * text so getByName finds a value by that text.
 */
package com.dranetor.reports.queryengine.metadata;

import com.dranetor.reports.common.collection.CollectionWithNameLookup;
import com.dranetor.reports.queryengine.ExpressionValue;

/**
 * Concrete collection class storing instances of ExpressionValue constructs.
 * @see ExpressionValue
 * 
 *
 */
public class NamedValueCollection extends CollectionWithNameLookup {
    /**
     * The expression text is the lookup key.
     */
    protected String getNameForObject(Object item) {
        ExpressionValue ranged=(ExpressionValue) item;
        return ranged.getExpressionText();
    }
    
    protected boolean isValidObjectType(Object item) {
        return ( item instanceof ExpressionValue );
    }
}
