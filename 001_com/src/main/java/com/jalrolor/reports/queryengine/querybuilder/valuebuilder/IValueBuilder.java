package com.jalrolor.reports.queryengine.querybuilder.valuebuilder;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;

/**
 * Contract for turning a field value into query text, implemented once per database dialect.
 */
public interface IValueBuilder
{
    /**
     * Appends the query literal for value to buffer. maxStringLength limits string values (0: no
     * limit); the next two flags say whether the value stands in a range operator and in a LIKE
     * pattern; carriageReturnAllowed says whether line breaks may stay in string values.
     */
    void appendValue(ValueType valueType, int maxStringLength, CrystalValue value, boolean rangeOperator, boolean likeOption, boolean carriageReturnAllowed, ExtendableOptions options, StringBuilder buffer);
}
