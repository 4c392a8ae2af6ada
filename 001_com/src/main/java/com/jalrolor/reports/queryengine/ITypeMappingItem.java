/*
 * Maps a type name to the value type the engine uses for it.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.value.ValueType;

public interface ITypeMappingItem extends IQEBase
{
    String getTypeName();
    ValueType getValueType();
}
