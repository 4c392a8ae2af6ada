/*
 * Holds type-mapping items, accepting only ITypeMappingItem objects and keying each one by its
 * native type name for lookup.
 */
package com.dranetor.reports.queryengine.collections;

import com.dranetor.reports.common.collection.CollectionWithNameLookup;
import com.dranetor.reports.queryengine.ITypeMappingItem;

public class TypeMappingItems extends CollectionWithNameLookup<ITypeMappingItem>
{

    public TypeMappingItems() {
    }

    protected String getNameForObject(Object object) {
        return ((ITypeMappingItem) object).getNativeType();
    }

    protected boolean isValidObjectType(Object object) {
        return object instanceof ITypeMappingItem;
    }

}
