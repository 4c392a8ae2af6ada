/*
 * Declares a query object that reports a value type and a display name.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.value.ValueType;

public interface NamedValue extends QueryObject
{
    ValueType getValueType();

    String getDisplayName();
}
