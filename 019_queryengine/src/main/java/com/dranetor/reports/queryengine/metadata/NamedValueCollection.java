package com.dranetor.reports.queryengine.metadata;

import com.dranetor.reports.common.collection.KeyedCollection;
import com.dranetor.reports.queryengine.ExpressionValue;

/**
 * Concrete collection class storing instances of ExpressionValue constructs.
 * @see ExpressionValue
 * 
 *
 */
public class NamedValueCollection extends KeyedCollection {
    /**
     * Items are keyed by their expression text, so find must be given that text.
     */
    protected String keyOf(Object item) {
        ExpressionValue ranged=(ExpressionValue) item;
        return ranged.getExpressionText();
    }
    
    protected boolean matchesType(Object item) {
        return ( item instanceof ExpressionValue );
    }
}
