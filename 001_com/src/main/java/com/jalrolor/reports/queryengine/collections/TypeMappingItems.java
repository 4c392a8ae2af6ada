/*
 * Name-keyed collection that accepts only ITypeMappingItem objects and stores and looks up each
 * one by its type name.
 */
package com.jalrolor.reports.queryengine.collections;

import com.jalrolor.reports.common.collection.CollectionWithNameLookup;
import com.jalrolor.reports.queryengine.ITypeMappingItem;

public class TypeMappingItems extends CollectionWithNameLookup
{
    @Override
    protected String getName(final Object i) {
        return ((ITypeMappingItem)i).getTypeName();
    }
    
    @Override
    protected boolean isValid(final Object item) {
        return item instanceof ITypeMappingItem;
    }
}
