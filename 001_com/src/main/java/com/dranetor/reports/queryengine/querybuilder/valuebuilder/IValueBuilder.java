/*
 * The contract for turning a typed value into SQL text and for checking whether two value types
 * may be combined.
 */
package com.dranetor.reports.queryengine.querybuilder.valuebuilder;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderException;

public abstract interface IValueBuilder
{
    /**
     * Output goes into the caller's buffer rather than a return value, and conversion failures
     * surface as QueryBuilderException.
     */
    public abstract void convertFieldValueToString(ValueType valueType, int flags, CrystalValue value, boolean appendWildcard, boolean escapeWildcards, boolean quoted, ExtendableOptions options, StringBuffer buffer)
    		throws QueryBuilderException;

    public abstract boolean dataTypesAreCompatible(ValueType type1, ValueType type2);
}
